/*
 * Builds and sends HTML notification emails through the injected JavaMailSender. Some are admin
 * alerts on account creation, login, profile completion and failed login, and others go to users:
 * validation, password-reset, friend-recommendation and click-alert mails. Each method creates a
 * fresh MimeMessage and wraps it in a multipart MimeMessageHelper. It then builds the body from
 * strings, passing caller values through escapeHtml4, sets a fixed sender, the recipient, the
 * subject and the HTML text, and sends synchronously. Methods other than envoyerAlertesClics let
 * checked mail exceptions reach the caller and otherwise return the same fixed confirmation
 * string. User-facing greetings choose Bonjour or Bonsoir from the server's current hour.
 */
package com.lanravio.webapi.services;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.time.LocalTime;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;

@Service
public class MailService {
	
	/**
	 * Every method creates its own MimeMessage from this sender, so no message state is shared
	 * between calls.
	 */
	@Autowired 
    private JavaMailSender mailSender;

	public String sendCreationCompteEmail(String username) throws IOException, MessagingException {
		
		MimeMessage message = mailSender.createMimeMessage();
        // Passing true puts the helper in multipart mode, and the HTML body is later set as its
        // text part.
        MimeMessageHelper helper = new MimeMessageHelper(message, true);
        
        String body =  "<p>Un nouveau compte vient d'être créé.</p>";
        // escapeHtml4 turns characters such as < and & into entities so caller text cannot add
        // markup, and a null value comes back as null and is appended as the text null.
        body += "<p><b>Identifiant:</b> " + StringEscapeUtils.escapeHtml4(username) + "</p>";	
        
        String subject = "Nouveau compte";
        
        // setFrom with a display name can throw UnsupportedEncodingException, which the declared
        // IOException covers here.
        helper.setFrom("infos@horizon.example", "Editions Horizon");
        helper.setTo("creationcompte@horizon.example");
        helper.setSubject(subject);
        helper.setText(body, true);

        // Sending blocks until the mail server accepts or rejects the message, and a failure
        // arrives as an unchecked MailException, so the success string is returned only after a
        // successful hand-off.
        mailSender.send(message);

        return "mail successfully sent";
    }

	public String connexionEmail(String username, String date) throws IOException, MessagingException {

		MimeMessage message = mailSender.createMimeMessage();
        MimeMessageHelper helper = new MimeMessageHelper(message, true);
        
        // The date arrives as a ready-made string and is inserted as given, only escaped.
        String body =  "<p>Le créateur de contenu qui avait créer un compte le <b>"+StringEscapeUtils.escapeHtml4(date)+"</b> avec l'identifiant <b>"+StringEscapeUtils.escapeHtml4(username)+"</b> vient de se connecter.</p>";
        
        String subject = "Nouvelle connexion";
        
        helper.setFrom("infos@horizon.example", "Editions Horizon");
        helper.setTo("connexioncompte@horizon.example");
        helper.setSubject(subject);
        helper.setText(body, true);

        mailSender.send(message);

        return "mail successfully sent";
	}

	public String sendProfilEmail(String username, String civilite, String prenom, String nom, String adresse, String pays, String departement, String typecompte, String pseudonyme) throws IOException, MessagingException {
		
		MimeMessage message = mailSender.createMimeMessage();
        MimeMessageHelper helper = new MimeMessageHelper(message, true);
        
        String body =  "<p>Un créateur de contenu vient de renseigner son profil.</p>";
        body += "<p><b>Identifiant:</b> " + StringEscapeUtils.escapeHtml4(username) + "</p>";	
        body += "<p><b>Civilité:</b> " + StringEscapeUtils.escapeHtml4(civilite) + " </p>";	
        body += "<p><b>Prénom:</b> " + StringEscapeUtils.escapeHtml4(prenom) + "</p>";	
        body += "<p><b>Nom:</b> " + StringEscapeUtils.escapeHtml4(nom) + "</p>";	
        body += "<p><b>Adresse:</b> " + StringEscapeUtils.escapeHtml4(adresse) + "</p>";	
        body += "<p><b>Pays:</b> " + StringEscapeUtils.escapeHtml4(pays) + "</p>";	
        body += "<p><b>Département:</b> " + StringEscapeUtils.escapeHtml4(departement) + "</p>";	
        body += "<p><b>Type de compte:</b> " + StringEscapeUtils.escapeHtml4(typecompte) + "</p>";	
        body += "<p><b>Pseudonyme:</b> " + StringEscapeUtils.escapeHtml4(pseudonyme) + "</p>";	
        
        String subject = "Profil renseigné";
        
        helper.setFrom("infos@horizon.example", "Editions Horizon");
        helper.setTo("creationprofil@horizon.example");
        helper.setSubject(subject);
        helper.setText(body, true);

        mailSender.send(message);

        return "mail successfully sent";
	}

	public String sendErreurConnexionMail(String username, String password) throws MessagingException, UnsupportedEncodingException {

		MimeMessage message = mailSender.createMimeMessage();
        MimeMessageHelper helper = new MimeMessageHelper(message, true);
        
        String body =  "<p>Un utilisateur viend de rencontrer un échec de connexion sur https://vocalis.example .</p>";
        body += "<br>";
        // Only the username goes into the body.
        body += "<p>Username: "+StringEscapeUtils.escapeHtml4(username)+"</p>";
        
        String subject = "Nouvelle tentative de connexion";
        
        helper.setFrom("infos@horizon.example", "Editions Horizon");
        helper.setTo("erreurconnexioncompte@horizon.example");
        helper.setSubject(subject);
        helper.setText(body, true);

        mailSender.send(message);

        return "mail successfully sent";
	}

	public String sendValidationCompteEmail(String username, String token) throws IOException, MessagingException {

		MimeMessage message = mailSender.createMimeMessage();
        MimeMessageHelper helper = new MimeMessageHelper(message, true);
        
        String salutation = "";
        LocalTime localTime = LocalTime.now();
		int currentHour = localTime.getHour();
		
		// Hours 0 to 12 inclusive give Bonjour, so 12:45 (hour 12) still says Bonjour and 13:00
		// switches to Bonsoir, with the hour taken from the server's default time zone.
		if(currentHour <= 12) 
			salutation = "Bonjour, ";
		else
			salutation = "Bonsoir, ";

        // The whole URL is escaped after the token and username are joined into it, then used both
        // as the href and as the visible link text.
        String lien = StringEscapeUtils.escapeHtml4("https://dev.vocalis.example/validation-email/"+token+"/"+username);
		String lienValidation = "<a href=\"" + lien + "\">" + lien + "</a>";
        
        String body =  "<p>"+salutation+"</p>";
        body += "<p>Veuillez cliquer sur le lien ci-dessous pour confirmer la création de votre compte : </p>";	
        body += "<br><p>" + lienValidation + "</p>";
        
        body += "<br><br>";
        // The 15-minute limit is only stated here, and this method records no expiry.
        body += "<p>Ce lien expire dans 15 minutes.</p>";
        
        String subject = "Validation de compte Vocalis";
        
        helper.setFrom("infos@horizon.example", "Editions Horizon");
        // The username doubles as the recipient, so it has to parse as an email address or setTo
        // throws a MessagingException.
        helper.setTo(username);
        helper.setSubject(subject);
        helper.setText(body, true);
        
        // Prints the recipient address to standard output before sending.
        System.out.println(username);

        mailSender.send(message);

        return "mail successfully sent";
	}

	public String sendValidationResetEmail(String username, String token) throws IOException, MessagingException {

		MimeMessage message = mailSender.createMimeMessage();
        MimeMessageHelper helper = new MimeMessageHelper(message, true);
        
        String salutation = "";
        LocalTime localTime = LocalTime.now();
		int currentHour = localTime.getHour();
		
		if(currentHour <= 12) 
			salutation = "Bonjour, ";
		else
			salutation = "Bonsoir, ";

		// Builds the link the same way as the validation mail, with the reset path in place of the
		// validation path.
		String lien = StringEscapeUtils.escapeHtml4("https://dev.vocalis.example/reinitialisation-motdepasse/"+token+"/"+username);
        String lienValidation = "<a href=\"" + lien + "\">" + lien + "</a>";
        
        
        String body =  "<p>"+salutation+"</p>";
        body += "<p>Veuillez cliquer sur le lien ci-dessous pour réinitialiser votre mot de passe : </p>";	
        body += "<br><p>" + lienValidation + "</p>";
        
        body += "<br><br>";
        body += "<p>Ce lien expire dans 15 minutes.</p>";
        
        String subject = "Réinitialisation de mot de passe Vocalis";
        
        helper.setFrom("infos@horizon.example", "Editions Horizon");
        helper.setTo(username);
        helper.setSubject(subject);
        helper.setText(body, true);

        mailSender.send(message);

        return "mail successfully sent";
	}

	public String EnvoyerEmailRecommandationAunAmi(String numeroExpediteur, String nomExpediteur, String nomRecepteur, String numeroRecepteur, String msg) throws MessagingException, UnsupportedEncodingException {
		

		MimeMessage message = mailSender.createMimeMessage();
        MimeMessageHelper helper = new MimeMessageHelper(message, true);
        
        String salutation = "";
        LocalTime localTime = LocalTime.now();
		int currentHour = localTime.getHour();
		
		if(currentHour <= 12) 
			salutation = "Bonjour";
		else
			salutation = "Bonsoir";

        // A fixed link with no caller data, so it is not escaped.
        String lien = "<a href=\"https://dev.vocalis.example/inscription\">ICI</a>";
        
        
        String body =  "<p>"+salutation+" "+StringEscapeUtils.escapeHtml4(nomRecepteur)+", c'est "+StringEscapeUtils.escapeHtml4(nomExpediteur)+" ("+StringEscapeUtils.escapeHtml4(numeroExpediteur)+"). </p>";
        body += "<p> Je te recommande de "+StringEscapeUtils.escapeHtml4(msg)+"</p>";	
        body += "<p> Cliquez "+lien+".</p>";
        
        
        // The subject is a plain header rather than HTML, so nomRecepteur goes in unescaped.
        String subject = nomRecepteur+", ouvre ce message, votre ami ...";
        
        // nomExpediteur becomes the display name of the fixed sender address, and numeroRecepteur
        // is used as the recipient address.
        helper.setFrom("infos@horizon.example", nomExpediteur);
        helper.setTo(numeroRecepteur);
        helper.setSubject(subject);
        helper.setText(body, true);
        
        
        mailSender.send(message);

        return "mail successfully sent";
    	
	}

	/**
	 * Sends the same click-alert text to each (address, name) pair, and an empty list sends
	 * nothing.
	 */
	public void envoyerAlertesClics(List<Pair<String, String>> emails) {
		
		MimeMessage message = mailSender.createMimeMessage();
        MimeMessageHelper helper = null;
		try {
			// Helper creation shares the outer catch. A MessagingException on one recipient is
			// printed and the loop goes on with the recipients that follow.
			helper = new MimeMessageHelper(message, true);
		
	        String salutation = "";
	        LocalTime localTime = LocalTime.now();
			int currentHour = localTime.getHour();
			
			if(currentHour <= 12) 
				salutation = "Bonjour";
			else
				salutation = "Bonsoir";
	        
	        // The same message is reused for every recipient: left is the address, right the name
	        for (Pair<String, String> email : emails) {
	        	// Only the greeting name changes per recipient, and it is escaped like the other
	        	// methods' values.
	        	String body =  "<p>"+salutation+" "+StringEscapeUtils.escapeHtml4(email.getRight())+", il est interdi de cliquer sur trois articles recommandation en moins de 2 minutes. </p>";
	        	String subject = "Alerte clic recommadations";
	
				try {
					helper.setFrom("infos@horizon.example", "Editions Horizon");
					helper.setTo(email.getLeft());
					helper.setSubject(subject);
					helper.setText(body, true);
					// Each setter overwrites the previous recipient's values, so every send
					// carries one address only, and a MailException from send is unchecked,
					// escapes both catches and stops the remaining recipients.
					mailSender.send(message);
				} catch (UnsupportedEncodingException | MessagingException e) {
					System.out.println(e.getMessage());
				}
			
	        }
	        
	        
		} catch (MessagingException e1) {
			System.out.println(e1.getMessage());
		}
        
	}

}
