/*
 * Checks each MailService sender against the inbox captured by WebapiTest: who receives the mail,
 * its subject and its HTML body. Addresses and marks are made unique with System.nanoTime().
 * mailTo demands exactly one matching message, so leftovers from other tests cannot satisfy a
 * check. A second test confirms that values supplied by the user reach the bodies HTML-escaped.
 */
package com.lanravio.webapi.services;

import static org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4;
import static org.junit.jupiter.api.Assertions.*;

import com.lanravio.webapi.WebapiTest;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.List;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class MailServiceTest extends WebapiTest {

	@Autowired
	MailService mail;

	/**
	 * Bonjour up to and including hour 12, Bonsoir after. Tests read it before and after sending
	 * and accept either, so a run that crosses the hour still passes.
	 */
	private static String greet() {
		return LocalTime.now().getHour() <= 12 ? "Bonjour" : "Bonsoir";
	}

	/**
	 * Returns a String content as is. Any other content is treated as multipart and its parts are
	 * concatenated recursively.
	 */
	private static String text(Part p) throws Exception {
		Object c = p.getContent();
		if (c instanceof String s)
			return s;
		Multipart mp = (Multipart) c;
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < mp.getCount(); i++)
			b.append(text(mp.getBodyPart(i)));
		return b.toString();
	}

	/** The one received mail to this address with this subject whose decoded body contains mark; returns it. */
	private static MimeMessage mailTo(String to, String subject, String mark) throws Exception {
		MimeMessage found = null;
		// The TO list must be exactly this one address: Arrays.toString of a single recipient
		// prints it in brackets, so extra recipients fail the match.
		for (MimeMessage m : MAIL.getReceivedMessages())
			if (subject.equals(m.getSubject()) && Arrays.toString(m.getRecipients(MimeMessage.RecipientType.TO)).equals("[" + to + "]")
					&& text(m).contains(mark)) {
				assertNull(found, "two mails to " + to);
				found = m;
			}
		assertNotNull(found, subject + " to " + to);
		return found;
	}

	private static String body(String to, String subject, String mark) throws Exception {
		return text(mailTo(to, subject, mark));
	}

	@Test
	void job35_mails_recipients_subjects_bodies() throws Exception {
		String id = "u" + System.nanoTime(), u = id + "@example.org", ami = "ami" + id + "@example.org";
		String x = "x" + id + "@example.org", y = "y" + id + "@example.org", g = greet();
		// Only the account-creation sender's return value is checked; the others are checked
		// through their mails.
		assertEquals("mail successfully sent", mail.sendCreationCompteEmail(u));
		mail.connexionEmail(u, "18/12/2026");
		mail.sendProfilEmail(u, "Madame", "Hélène", "Dupré", "rue de l'Église", "Sénégal", "Dakar", "auteur", "Léna");
		mail.sendErreurConnexionMail(u, "s3cret-" + id);
		mail.sendValidationCompteEmail(u, "tokV" + id);
		mail.sendValidationResetEmail(u, "tokR" + id);
		mail.EnvoyerEmailRecommandationAunAmi("221700000001", "Élodie", "Moussa", ami, "lire cet article");
		mail.envoyerAlertesClics(List.of(Pair.of(x, "Fatou"), Pair.of(y, "Ibou")));
		String g2 = greet();

		assertTrue(body("creationcompte@horizon.example", "Nouveau compte", u).contains("créé.</p><p><b>Identifiant:</b> " + u));
		assertTrue(body("connexioncompte@horizon.example", "Nouvelle connexion", u)
				.contains("le <b>18/12/2026</b> avec l'identifiant <b>" + u + "</b> vient de se connecter"));
		// Accented values are compared after unescaping HTML entities, since the body may encode
		// them.
		String p = unescapeHtml4(body("creationprofil@horizon.example", "Profil renseigné", u));
		for (String s : List.of("Civilité:</b> Madame", "Prénom:</b> Hélène", "Nom:</b> Dupré", "Adresse:</b> rue de l'Église",
				"Pays:</b> Sénégal", "Département:</b> Dakar", "Type de compte:</b> auteur", "Pseudonyme:</b> Léna"))
			assertTrue(p.contains(s), s);
		String e = body("erreurconnexioncompte@horizon.example", "Nouvelle tentative de connexion", u);
		// The connection-error mail must report the failure without echoing the password it was
		// given.
		assertTrue(e.contains("échec de connexion") && !e.contains("s3cret-"), e);

		// Validation and reset links carry the token and the address as path segments after the
		// site base. Each link appears both as href and as link text.
		String link = "https://dev.vocalis.example/validation-email/tokV" + id + "/" + u;
		String v = body(u, "Validation de compte Vocalis", link);
		assertTrue(v.contains("<a href=\"" + link + "\">" + link + "</a>") && v.contains("expire dans 15 minutes"), v);
		link = "https://dev.vocalis.example/reinitialisation-motdepasse/tokR" + id + "/" + u;
		String r = body(u, "Réinitialisation de mot de passe Vocalis", link);
		assertTrue(r.contains("<a href=\"" + link + "\">" + link + "</a>") && r.contains("réinitialiser"), r);
		assertTrue(v.startsWith("<p>" + g + ", </p>") || v.startsWith("<p>" + g2 + ", </p>"), v);

		// The friend recommendation uses the recommender's name as the From display name, and its
		// body ends with the fixed sign-up link.
		MimeMessage m = mailTo(ami, "Moussa, ouvre ce message, votre ami ...", "Moussa");
		assertEquals("Élodie", ((InternetAddress) m.getFrom()[0]).getPersonal());
		String a = unescapeHtml4(text(m));
		assertTrue(a.endsWith(" Moussa, c'est Élodie (221700000001). </p><p> Je te recommande de lire cet article</p>"
				+ "<p> Cliquez <a href=\"https://dev.vocalis.example/inscription\">ICI</a>.</p>"), a);

		for (String[] c : new String[][] { { x, "Fatou" }, { y, "Ibou" } }) {
			String t = body(c[0], "Alerte clic recommadations", c[1]);
			// Each alert goes to its own address with the greeting and the name, and the regex
			// accepts either greeting.
			assertTrue(t.matches("<p>(" + g + "|" + g2 + ") " + c[1] + ", il est interdi de cliquer .* 2 minutes. </p>"), t);
		}
	}

	@Test
	void rule_user_values_are_html_escaped_in_bodies() throws Exception {
		String id = "" + System.nanoTime(), ami = "ami" + id + "@example.org", u = "v" + id + "@example.org";
		mail.sendCreationCompteEmail("<b>A&B" + id + "</b>");
		assertTrue(body("creationcompte@horizon.example", "Nouveau compte", id).contains("&lt;b&gt;A&amp;B" + id + "&lt;/b&gt;"));
		mail.EnvoyerEmailRecommandationAunAmi("1", "<i>E</i>", "<Mo>", ami, "<script>x</script>");
		String a = body(ami, "<Mo>, ouvre ce message, votre ami ...", "");
		assertTrue(a.contains(" &lt;Mo&gt;, c'est &lt;i&gt;E&lt;/i&gt;") && a.contains("&lt;script&gt;x") && !a.contains("<script>"), a);
		mail.sendValidationCompteEmail(u, "t\"><b>" + id);
		String v = body(u, "Validation de compte Vocalis", id);
		assertTrue(v.contains("<a href=\"https://dev.vocalis.example/validation-email/t&quot;&gt;&lt;b&gt;" + id + "/"), v);
	}
}
