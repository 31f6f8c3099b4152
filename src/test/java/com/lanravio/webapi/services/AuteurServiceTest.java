/*
 * Drives AuteurService against the running application and its repositories. It covers signup by
 * SMS code and by emailed link, login and logout, password resets, the WhatsApp code flag,
 * dashboards and profile changes. Each test builds its own accounts from phone() numbers so
 * usernames from different tests do not collide, then reads results back through the repositories,
 * the JWT helper and the mail and log captures of WebapiTest. SMS codes and link tokens come from
 * those captures through smsCode and linkToken, not from the service. The profile test carries the
 * highest order, so its final wipe of the auteur table runs after every other test, which all keep
 * the default order.
 */
package com.lanravio.webapi.services;

import static org.junit.jupiter.api.Assertions.*;

import com.lanravio.webapi.LesDTOs.DashboardAmiDTO;
import com.lanravio.webapi.LesDTOs.DashboardContributeurDTO;
import com.lanravio.webapi.WebapiTest;
import com.lanravio.webapi.dto.DashbordStats;
import com.lanravio.webapi.entities.Article;
import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.Connexion;
import com.lanravio.webapi.entities.PointsAmi;
import com.lanravio.webapi.entities.Recommandation;
import com.lanravio.webapi.repositories.ArticleRepository;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.ConnexionRepository;
import com.lanravio.webapi.repositories.FusionCompteWPSpeakyRepository;
import com.lanravio.webapi.repositories.PointsAmiRepository;
import com.lanravio.webapi.repositories.RecommandationRepository;
import com.lanravio.webapi.response.UserInfoResponse;
import com.lanravio.webapi.security.jwt.JwtUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/** Jobs 24 to 30 of AuteurService (public calls) and the login rules. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AuteurServiceTest extends WebapiTest {

	/**
	 * Counter shared by all tests. phone() folds its value modulo 100 into the last two digits so
	 * calls within the same microsecond get different endings. job26 reuses its current value to
	 * vary the control password.
	 */
	private static final AtomicInteger N = new AtomicInteger();

	@Autowired
	private AuteurService service;
	@Autowired
	private AuteurRepository auteurs;
	@Autowired
	private ConnexionRepository connexions;
	@Autowired
	private FusionCompteWPSpeakyRepository fusions;
	@Autowired
	private ArticleRepository articles;
	@Autowired
	private PointsAmiRepository points;
	@Autowired
	private RecommandationRepository recommandations;
	@Autowired
	private BCryptPasswordEncoder encoder;
	@Autowired
	private JwtUtils jwt;

	/**
	 * Appends to a fixed prefix the microsecond clock modulo 10^7, shifted two places, plus the
	 * counter modulo 100. A clock part of 1234567 and a counter of 8 give the prefix followed by
	 * 123456708. The clock part is not zero-padded, so the length can vary.
	 */
	private static String phone() {
		return "22177" + (System.nanoTime() / 1000 % 10000000 * 100 + N.incrementAndGet() % 100);
	}

	/**
	 * Saves an account whose username and email are the same generated address, with a BCrypt hash
	 * of pwd and the given role, marked as created by email. Tests log in with the plain pwd.
	 */
	private Auteur account(String role, String pwd) {
		Auteur a = new Auteur();
		a.setUsername("u" + phone() + "@mail.example");
		a.setEmail(a.getUsername());
		a.setPassword(encoder.encode(pwd));
		a.setRole(role);
		a.setCreerpar("email");
		a.setPays("Sénégal");
		return auteurs.save(a);
	}

	/**
	 * Scans the captured log for every SMS code block sent to number and keeps the last match, so
	 * after a resend the newest code is returned. The test fails when none is found. The number
	 * goes into the regex unquoted, which is harmless here because phone() yields only digits.
	 */
	private static String smsCode(String number) throws Exception {
		Matcher m = Pattern.compile("SMS \\(code\\) #\\d+ to " + number + " =====\\R.*: (\\d+)").matcher(standinLog());
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		assertNotNull(code, "no SMS code for " + number);
		return code;
	}

	/** The token of the link in the last mail to that address. */
	private static String linkToken(String to, String path) throws Exception {
		String token = null;
		for (MimeMessage msg : MAIL.getReceivedMessagesForDomain(to)) {
			// The address is quoted because it contains dots. The token is the path segment just
			// before it and stops at a slash, a double quote or an angle bracket.
			Matcher m = Pattern.compile(path + "/([^/\"<]+)/" + Pattern.quote(to)).matcher(text(msg));
			if (m.find()) {
				token = m.group(1);
			}
		}
		assertNotNull(token, "no " + path + " link to " + to);
		return token;
	}

	/**
	 * Flattens a message to text by recursing into multipart bodies and concatenating each part's
	 * content in order.
	 */
	private static String text(Part p) throws Exception {
		if (p.getContent() instanceof Multipart mp) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mp.getCount(); i++) {
				sb.append(text(mp.getBodyPart(i)));
			}
			return sb.toString();
		}
		return String.valueOf(p.getContent());
	}

	/**
	 * True when MAIL has received at least one message for that address. Used to check
	 * notification mails without reading them.
	 */
	private static boolean mailTo(String to) {
		return MAIL.getReceivedMessagesForDomain(to).length > 0;
	}

	/**
	 * Phone signup: the service sends a code, then creates the account only with the code read
	 * back from the log.
	 */
	@Test
	void job24_signup_by_phone_sms_code_then_account() throws Exception {
		String tel = phone();
		assertEquals("code envoyé", service.verifyUsernameAndSendSmSCode(tel, "Sénégal"));
		Auteur a = new Auteur();
		a.setUsername(tel);
		a.setPassword("Passer123");
		assertEquals("compte créé", service.VerifierSmsCodeEtSaveAuteur(a, smsCode(tel)));

		// The stored account must be tagged as phone-created with role ami and keep the number as
		// telephone. Its clear control password must match its hashed copy.
		Auteur saved = auteurs.findByUsername(tel);
		assertEquals("téléphone", saved.getCreerpar());
		assertEquals("ami", saved.getRole());
		assertEquals(tel, saved.getTelephone());
		assertTrue(encoder.matches("Passer123", saved.getPassword()));
		assertTrue(encoder.matches(saved.getPasswordcontrole(), saved.getPasswordcontroleEncrypted()));
		// Signup also records a merge entry and mails the account-creation inbox.
		assertTrue(fusions.existsByUsername(tel));
		assertTrue(mailTo("creationcompte@horizon.example"));
		// A second request for the same number is refused. The same number without its first digit
		// counts as new, so the existence check compares the whole username.
		assertEquals("auteurExists", service.verifyUsernameAndSendSmSCode(tel, "Sénégal"));
		assertEquals("code envoyé", service.verifyUsernameAndSendSmSCode(tel.substring(1), "Sénégal"));
	}

	@Test
	void job25_signup_by_email_link_then_account_and_checks() throws Exception {
		String mail = "e" + phone() + "@mail.example";
		// The address goes out in capitals, then is resent in lower case. Both mails arrive at the
		// lower-case address, and the token is taken from the later one.
		assertEquals("mail successfully sent", service.SendValidationEmail(mail.toUpperCase(), "Passer123", "Canada"));
		assertEquals("mail successfully sent", service.ResendEmailConfirmation(mail, "Passer123", "Canada"));
		assertEquals(2, MAIL.getReceivedMessagesForDomain(mail).length);
		String token = linkToken(mail, "validation-email");

		// Redeeming the token creates the account with the email stored in lower case and the
		// country mapped to its two-letter code (Canada to CA).
		Auteur a = service.VerifEmailValidationTokenAndSaveAuteur(token);
		assertEquals(mail, auteurs.findById(a.getId()).orElseThrow().getEmail());
		assertEquals("Canada", a.getPays());
		assertEquals("CA", a.getCountrycodewhatsapp());
		assertEquals("email", a.getCreerpar());
		assertTrue(encoder.matches("Passer123", a.getPassword()));
		// Tokens are single-use: the same token again, or one with a character appended, yields
		// null.
		assertNull(service.VerifEmailValidationTokenAndSaveAuteur(token));
		assertNull(service.VerifEmailValidationTokenAndSaveAuteur(token + "x"));
		// Once the account exists, a new signup for the address answers auteurExists. Dropping its
		// first character gives a different address, which is accepted.
		assertEquals("auteurExists", service.SendValidationEmail(mail, "x", "Canada"));
		assertEquals("mail successfully sent", service.SendValidationEmail(mail.substring(1), "x", "Canada"));

		// SaveAuteur on a phone username stores the telephone split after three digits, so
		// 22177123456708 becomes 221|77123456708.
		String tel = phone();
		Auteur b = new Auteur();
		b.setUsername(tel);
		b.setPassword("Passer456");
		b.setPays("Sénégal");
		b.setSlug("pseudo" + tel);
		Auteur saved = service.SaveAuteur(b);
		assertEquals(tel.substring(0, 3) + "|" + tel.substring(3), auteurs.findById(saved.getId()).orElseThrow().getTelephone());
		// Saving the same username again returns null whichever country is given.
		Auteur again = new Auteur();
		again.setUsername(tel);
		again.setPassword("x");
		again.setPays("Sénégal");
		assertNull(service.SaveAuteur(again));
		again.setPays("Canada");
		assertNull(service.SaveAuteur(again));

		// verifUsername accepts the address in capitals. The other checks find the existing
		// username and slug and reject prefixed variants.
		assertTrue(service.verifUsername(mail.toUpperCase(), "Canada"));
		assertTrue(service.verifierUsernameUniquement(tel, ""));
		assertFalse(service.verifierUsernameUniquement("absent" + tel, ""));
		assertTrue(service.verifPseudonyme("pseudo" + tel));
		assertFalse(service.verifPseudonyme("absent" + tel));
	}

	/**
	 * Admin login issues a JWT whose subject is the username and logs a Connexion row marked
	 * connected. Logging out by that row's id stamps its session end.
	 */
	@Test
	void job26_login_admin_author_control_password_and_logout() throws Exception {
		Auteur admin = account("admin", "AdminPwd1");
		UserInfoResponse r = service.ConnecterAdmin(admin.getUsername(), "AdminPwd1");
		assertEquals(admin.getUsername(), jwt.getUserNameFromJwtToken(r.getToken()));
		Connexion c = connexions.findById(r.getConnexionId()).orElseThrow();
		assertEquals("Connecté", c.getResultat());
		assertEquals("Déconnexion réussie", service.Deconnexion(c.getId().toString()));
		assertNotNull(connexions.findById(c.getId()).orElseThrow().getFinSession());

		// An ami account is refused by the admin login but gets its account and a token through
		// the general login calls.
		Auteur ami = account("ami", "AmiPwd1");
		assertNull(service.ConnecterAdmin(ami.getUsername(), "AmiPwd1"));
		assertEquals(ami.getId(), service.getAuteurByUsernameAndPwd(ami.getUsername(), "AmiPwd1", "").getAuteur().getId());
		assertNotNull(service.logAuteurByUsernameAndPwd(ami.getUsername(), "AmiPwd1", "").getToken());

		// control password, login typed in capitals (rule: it threw UsernameNotFoundException)
		ami.setPasswordcontrole("Ctrl-" + N.get());
		// The control password is kept both in clear and as a BCrypt hash, the same pair the phone
		// signup produced in job24. It is then accepted in place of the real password.
		ami.setPasswordcontroleEncrypted(encoder.encode(ami.getPasswordcontrole()));
		auteurs.save(ami);
		r = service.getAuteurByUsernameAndPwd(ami.getUsername().toUpperCase(), ami.getPasswordcontrole(), "");
		assertEquals(ami.getUsername(), jwt.getUserNameFromJwtToken(r.getToken()));
		assertEquals(ami.getId(), r.getAuteur().getId());
	}

	/**
	 * A wrong password and an unknown login both return null. Each leaves a Connexion row for that
	 * username and today's date with its own result text.
	 */
	@Test
	void rule_errors_wrong_sms_code_wrong_password_unknown_account() throws Exception {
		Auteur wrong = account("ami", "GoodPwd1");
		assertNull(service.getAuteurByUsernameAndPwd(wrong.getUsername(), "BadPwd", ""));
		assertEquals("Mot de passe incorrect", connexions.findFirstByUsernameAndDateConnexion(wrong.getUsername(), new Date()).getResultat());
		String unknown = "absent" + phone();
		assertNull(service.getAuteurByUsernameAndPwd(unknown, "x", ""));
		assertEquals("Login incorrect", connexions.findFirstByUsernameAndDateConnexion(unknown, new Date()).getResultat());

		String tel = phone();
		service.verifyUsernameAndSendSmSCode(tel, "Sénégal");
		Auteur b = new Auteur();
		b.setUsername(tel);
		b.setPassword("x");
		// Picks a code that surely differs from the real one: 1111 if the logged code is 0000,
		// otherwise 0000. The rejected code must leave no account behind.
		String bad = smsCode(tel).equals("0000") ? "1111" : "0000";
		assertEquals("code invalide", service.VerifierSmsCodeEtSaveAuteur(b, bad));
		assertNull(auteurs.findByUsername(tel));
	}

	/**
	 * The reset mail is requested with the login in capitals yet reaches the account's address.
	 * Its token validates only with that same address, and an unknown address answers notexists.
	 */
	@Test
	void job27_reset_password_by_mail_and_sms_and_change_password() throws Exception {
		Auteur a = account("ami", "Old1");
		assertEquals("mail successfully sent", service.verifEmailAndSendResetPwdEmail(a.getUsername().toUpperCase(), ""));
		String token = linkToken(a.getUsername(), "reinitialisation-motdepasse");
		assertTrue(service.verifResetPwdToken(token, a.getUsername()));
		assertFalse(service.verifResetPwdToken(token, "autre@mail.example"));
		assertEquals("notexists", service.verifEmailAndSendResetPwdEmail("absent" + a.getUsername(), ""));

		// The phone account is saved directly with a hashed password so the SMS reset path has an
		// existing username to find.
		String tel = phone();
		Auteur p = new Auteur();
		p.setUsername(tel);
		p.setRole("ami");
		p.setPassword(encoder.encode("Old2"));
		p = auteurs.save(p);
		assertEquals("code envoyé", service.verifyUsernameAndSendResetSmSCode(tel));
		assertNotNull(smsCode(tel));
		assertEquals("auteurNonExists", service.verifyUsernameAndSendResetSmSCode("absent" + tel));
		// ResetPwd replaces the password without a code. Updatepwd then needs the current
		// password: it returns null for a wrong one and changes the password for the right one.
		assertTrue(service.ResetPwd(tel, "New2"));
		assertTrue(encoder.matches("New2", auteurs.findById(p.getId()).orElseThrow().getPassword()));

		assertNull(service.Updatepwd(p.getId(), "Wrong", "New3"));
		assertNotNull(service.Updatepwd(p.getId(), "New2", "New3"));
		assertTrue(encoder.matches("New3", auteurs.findById(p.getId()).orElseThrow().getPassword()));
	}

	@Test
	void job29_whatsapp_code_1234() {
		Auteur a = account("ami", "x");
		// verifiercode1234 reads a flag by account id, and enregistrer1234 sets it by finding the
		// account through its WhatsApp number. An unknown number answers auteurnonexists.
		String wa = phone();
		a.setNumwhatsapp(wa);
		auteurs.save(a);
		assertFalse(service.verifiercode1234(a.getId()));
		assertEquals("OK", service.enregistrer1234(wa).getReponse());
		assertTrue(service.verifiercode1234(a.getId()));
		assertEquals("auteurnonexists", service.enregistrer1234("absent" + wa).getReponse());
	}

	@Test
	void job30_dashboards_contributor_and_friend() throws Exception {
		Auteur c = account("contributeur", "x");
		// The status strings must match the service's exactly, since the counts below are per
		// status: two online and one each of the other three, five in all.
		for (String status : List.of("Validé (en ligne)", "Validé (en ligne)", "Brouillon", "Rejeté", "Validation en cours")) {
			Article art = new Article();
			art.setAuteurID(c.getId());
			art.setStatus(status);
			articles.save(art);
		}
		// The stats list has one entry per article, so its size equals the five saved.
		List<DashbordStats> stats = service.getDashboardStatsByAuteurID(c.getId()).getBody();
		assertEquals(2, stats.stream().filter(s -> s.getStatus().equals("Validé (en ligne)")).count());
		assertEquals(5, stats.size());
		// The server-side summary counts all five as this month's articles and splits them by
		// status.
		DashboardContributeurDTO d = service.getDashboardStatscoteserveurByAuteurID(c.getId()).getBody();
		assertEquals(5, d.getNbArticlePremierMois());
		assertEquals(2, d.getNbArticlesValides());
		assertEquals(1, d.getNbArticlesBrouillon());
		assertEquals(1, d.getNbArticlesRejetes());
		assertEquals(1, d.getNbArticlesValidationencours());

		// A friend with 42 cumulative points, a points row for the current month and one clicked
		// recommendation.
		Auteur ami = account("ami", "x");
		ami.setTotalPointsCumules(42L);
		auteurs.save(ami);
		LocalDate now = LocalDate.now();
		PointsAmi p = new PointsAmi();
		p.setAmiId(ami.getId());
		// The month key is the full French month name, a space and the year, built from today's
		// date, so the dashboard reads this row as the current month.
		p.setMois(now.getMonth().getDisplayName(TextStyle.FULL, Locale.FRANCE) + " " + now.getYear());
		p.setNbPointsMois(12L);
		p.setNbArticlesLus(3L);
		points.save(p);
		Recommandation rec = new Recommandation();
		rec.setAuteurid(ami.getId());
		rec.setEstcliquer(true);
		rec.setDateClick(new Date());
		rec.setTitrearticle("Titre lu");
		recommandations.save(rec);
		// The title of the clicked recommendation comes back as the first article title.
		DashboardAmiDTO a = service.getDashboardStatscoteserveurByAmiID(ami.getId()).getBody();
		assertEquals(12L, a.getNbPointsPremierMois());
		assertEquals(3L, a.getNbArticlesLus());
		assertEquals(42L, a.getNbPointsCumules());
		assertEquals("Titre lu", a.getTitrearticle1());
	}

	/** Last of the class: it ends with DeleteAllAuteurs, which empties the whole auteur table. */
	@Test
	@Order(Integer.MAX_VALUE)
	void job28_profile_read_update_identity_block_monetise_delete() throws Exception {
		Auteur a = account("ami", "x");
		Long id = a.getId();
		assertTrue(service.getAllAuteurs().stream().anyMatch(x -> x.getId().equals(id)));
		assertEquals(a.getUsername(), service.getAuteurByID(id).getUsername());

		// The update carries the account's own email. Afterwards region and slug are stored, both
		// replication flags are raised and a profile mail goes to the profile inbox.
		Auteur n = new Auteur();
		n.setRole("contributeur");
		n.setPays("Sénégal");
		n.setRegion("Thiès");
		n.setSlug("slug" + id);
		n.setFirst_name("Fatou");
		n.setEmail(a.getEmail());
		assertEquals("Fatou", service.UpdateAuteur(id, n).getBody().getFirst_name());
		Auteur u = auteurs.findById(id).orElseThrow();
		assertEquals("Thiès", u.getRegion());
		assertEquals("slug" + id, u.getSlug());
		assertTrue(u.getArepliquer());
		assertTrue(u.getAmodifierWP());
		assertTrue(mailTo("creationprofil@horizon.example"));

		// Interests are saved as the given list in its order, together with the callable flag.
		Auteur ci = new Auteur();
		ci.setCentresdinterets(new ArrayList<>(List.of("Sport", "Politique")));
		ci.setEtreappeler(true);
		service.UpdateCentresInteretsAmi(id, ci);
		u = auteurs.findById(id).orElseThrow();
		assertEquals(List.of("Sport", "Politique"), u.getCentresdinterets());
		assertTrue(u.getEtreappeler());

		// Uploaded identity files land in this directory under the names the service returns in
		// piece and autrepiece.
		Path dir = Path.of("/home/appuser/staging.example/Identites");
		byte[] png = {1, 2, 3};
		Auteur p1 = service.UpdateIdentiteWihPiece(id, new MockMultipartFile("piece", "p.png", "image/png", png));
		assertArrayEquals(png, Files.readAllBytes(dir.resolve(p1.getPiece())));
		Auteur p2 = service.UpdateIdentiteWihAutrePiece(id, new MockMultipartFile("autrepiece", "a.gif", "image/gif", new byte[] {4}));
		assertTrue(Files.exists(dir.resolve(p2.getAutrepiece())));
		// Replacing only the other document leaves piece as the first upload, so the Base64 of
		// those three bytes comes back.
		assertEquals(Base64.getEncoder().encodeToString(png), service.getAuteurWithPiecesByID(id).getBody().getPiece());
		// Uploading both files with a type and number updates the stored file names and the
		// identity fields together.
		Auteur p3 = service.UpdateIdentiteWihPieceAndAutrePiece(id, new MockMultipartFile("piece", "p.jpeg", "image/jpeg", png),
				new MockMultipartFile("autrepiece", "a.bmp", "image/bmp", png), "CNI", "N" + id);
		u = auteurs.findById(id).orElseThrow();
		assertEquals(p3.getPiece(), u.getPiece());
		assertEquals("CNI", u.getTypepiece());
		assertEquals("N" + id, u.getNumeropiece());
		assertTrue(Files.exists(dir.resolve(u.getAutrepiece())));

		// A blocked account no longer passes verifUsername.
		service.Updatebloquer(id, true);
		assertTrue(auteurs.findById(id).orElseThrow().getBloquer());
		assertFalse(service.verifUsername(a.getUsername(), ""));
		service.Updatemonetisation(id, "Oui");
		assertEquals("Oui", auteurs.findById(id).orElseThrow().getMonetisation());

		// An extra account is created after the single delete so DeleteAllAuteurs has rows to
		// remove. The zero count then shows it emptied the table.
		service.DeleteAuteur(id);
		assertTrue(auteurs.findById(id).isEmpty());
		account("ami", "x");
		service.DeleteAllAuteurs();
		assertEquals(0, auteurs.count());
	}
}
