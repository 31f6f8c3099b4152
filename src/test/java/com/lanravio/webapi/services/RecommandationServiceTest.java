/*
 * Tests the click jobs of RecommandationService: fraud detection from click timestamps, the points
 * credited per click, fraud alerts over WhatsApp, SMS and mail, and the recomputation of points.
 * Helpers save friends, recommendations and monthly PointsAmi rows straight through the
 * repositories. thisMonth() builds the French month label the service is expected to use as the
 * PointsAmi month key. Each job is called directly, and results are read back from the
 * repositories, the mail server, the WhatsApp log and the SMS log.
 */
package com.lanravio.webapi.services;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.lanravio.webapi.WebapiTest;
import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.ClicRecommandation;
import com.lanravio.webapi.entities.PointsAmi;
import com.lanravio.webapi.entities.Recommandation;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.ClicRecommandationRepository;
import com.lanravio.webapi.repositories.PointsAmiRepository;
import com.lanravio.webapi.repositories.RecommandationRepository;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.mail.internet.MimeMessage;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class RecommandationServiceTest extends WebapiTest {

	@Autowired
	private RecommandationService service;
	@Autowired
	private RecommandationRepository recos;
	@Autowired
	private ClicRecommandationRepository clics;
	@Autowired
	private AuteurRepository auteurs;
	@Autowired
	private PointsAmiRepository points;

	private Auteur friend(String... centres) {
		Auteur a = new Auteur();
		// The nanoTime suffix keeps usernames unique across tests and runs.
		a.setUsername("recosvc" + System.nanoTime());
		a.setRole("ami");
		a.setCreerpar("téléphone");
		// The interests are copied into an ArrayList, so the saved entity holds a mutable list.
		a.setCentresdinterets(new ArrayList<>(Arrays.asList(centres)));
		return auteurs.save(a);
	}

	/**
	 * parametre (nanoTime) also makes the title and link unique. dateClick is set only for clicked
	 * rows. A null fraude means the row has not been judged yet. Otherwise alertefraudeenvoyer
	 * starts false, so the alert counts as still pending.
	 */
	private Recommandation reco(Auteur ami, boolean clicked, Boolean fraude, String par) {
		Recommandation r = new Recommandation();
		r.setParametre(System.nanoTime());
		r.setAuteurid(ami.getId());
		r.setTitrearticle("Svc " + r.getParametre());
		r.setLienrecommandation("http://localhost:4300/svc-" + r.getParametre());
		r.setEstcliquer(clicked);
		r.setDateClick(clicked ? new Date() : null);
		r.setFraude(fraude);
		r.setAlertefraudeenvoyer(fraude == null ? null : false);
		r.setEstcliquerpar(par);
		return recos.save(r);
	}

	private static String thisMonth() {
		// French month name followed by the four-digit year, in the same form as the "janvier
		// 2000" label used below for an old month.
		return new SimpleDateFormat("MMMM yyyy", new Locale("fr")).format(new Date());
	}

	/**
	 * Seeds a month row with only the articles-read points set. The tests check whether the
	 * service overwrites that value or adds to it.
	 */
	private PointsAmi month(Auteur ami, String mois, long articlePoints) {
		PointsAmi p = new PointsAmi();
		p.setAmiId(ami.getId());
		p.setMois(mois);
		p.setNbPointsArticlesLus(articlePoints);
		return points.save(p);
	}

	@Test
	void rule_fraud_boundary_and_points() {
		Auteur fast = friend(), slow = friend();
		// Truncates the current time to whole seconds and subtracts one hour, so each offset adds
		// an exact number of seconds.
		long base = System.currentTimeMillis() / 1000 * 1000 - 3_600_000;
		List<Recommandation> mine = new ArrayList<>();
		// fast's three clicks span 0 to 119 s, and slow's span 0 to 120 s. Together they pin the
		// fraud limit to three clicks within less than 120 s.
		int[] offsets = {0, 60, 119, 0, 60, 120};
		for (int i = 0; i < 6; i++) {
			Recommandation r = reco(i < 3 ? fast : slow, false, null, "interface");
			ClicRecommandation c = new ClicRecommandation();
			c.setLienrecommandation(r.getLienrecommandation());
			// The click stores parametre as text. The service uses it, with the link, to find the
			// recommendation.
			c.setParametre(r.getParametre().toString());
			c.setDateClick(new Date(base + offsets[i] * 1000L));
			clics.save(c);
			mine.add(r);
		}
		service.UpdateRecommandationStatus(); // one run handles every pending click

		for (int i = 0; i < 6; i++) {
			Recommandation r = recos.findById(mine.get(i).getId()).orElseThrow();
			assertTrue(r.getEstcliquer());
			// Clicks 0 to 2 (fast) must be flagged as fraud. Clicks 3 to 5 (slow) must not.
			assertEquals(i < 3, r.getFraude(), "3 clicks within 119 s are fraud, within 120 s not: click " + i);
		}
		// Fraudulent clicks give fast no cumulative points and no month row at all.
		assertEquals(0L, auteurs.findById(fast.getId()).orElseThrow().getTotalPointsCumules());
		assertNull(points.findByMoisAndAmiId(thisMonth(), fast.getId()), "no points for fraudulent clicks");
		// slow's three "interface" clicks earn 2 each: 6 points in total and for the month. The
		// month row counts 3 articles read and 0 recommendations.
		assertEquals(6L, auteurs.findById(slow.getId()).orElseThrow().getTotalPointsCumules());
		PointsAmi p = points.findByMoisAndAmiId(thisMonth(), slow.getId());
		assertEquals(6L, p.getNbPointsMois());
		assertEquals(6L, p.getNbPointsArticlesLus());
		assertEquals(3L, p.getNbArticlesLus());
		assertEquals(0L, p.getNbRecommandations());
	}

	@Test
	void job23_fraud_alert_by_whatsapp_sms_and_mail() throws Exception {
		// Taking n modulo 1e9 keeps the phone and WhatsApp numbers to at most 14 digits.
		long n = System.nanoTime() % 1_000_000_000L;
		Auteur ami = friend();
		ami.setFirst_name("Fraudeur" + n);
		ami.setTelephone("22170" + n);
		ami.setNumwhatsapp("22177" + n);
		ami.setMessagesWhatsapp(true);
		ami.setEmail("fraude" + n + "@mail.example");
		ami.setMessagesEmail(true);
		auteurs.save(ami);
		// A clicked, fraudulent row whose alert is not yet sent (alertefraudeenvoyer false) is
		// what the job must alert on.
		reco(ami, true, true, "interface");

		service.EnvoyerAlerteFraudeClicRecommandations();
		// The second run must find nothing pending. So the first run must mark the alert as sent,
		// and each channel carries exactly one message.
		service.EnvoyerAlerteFraudeClicRecommandations(); // nothing new: one round below

		String alert = "Fraudeur" + n + ", il est interdi de cliquer sur trois articles recommandation en moins de 2 minutes.";
		List<Map<String, Object>> whatsapps = whatsappSent("INSTANCE_ID_PLACEHOLDER", "22177" + n);
		assertEquals(1, whatsapps.size());
		assertTrue(whatsapps.get(0).get("body").toString().endsWith(alert));
		// (?s) lets .* cross lines. The SMS block for this phone must contain the hour's greeting
		// followed by the alert text.
		assertTrue(standinLog().matches("(?s).*SMS #\\d+ to 22170" + n + " =====\\n(Bonjour|Bonsoir) " + alert + "\\n.*"));
		// A limit of -1 keeps trailing empty parts, so a single block header always splits the log
		// into exactly 2 parts.
		assertEquals(2, standinLog().split(" to 22170" + n + " =====", -1).length, "one SMS");
		List<MimeMessage> mails = mailsTo("fraude" + n + "@mail.example");
		assertEquals(1, mails.size());
		MimeMessage mail = mails.get(0);
		assertEquals("Alerte clic recommadations", mail.getSubject());
		assertTrue(GreenMailUtil.getBody(mail).contains("Fraudeur" + n + ", il est interdi"));
	}

	@Test
	void job23_points_recomputed_from_clicks() {
		Auteur ami = friend("Sport");
		reco(ami, true, false, "interface");
		reco(ami, true, false, "whatsapp");
		reco(ami, false, null, "interface");
		reco(ami, true, true, "interface"); // a fraudulent click earns nothing
		// Both months start with nonzero points, which shows that the job replaces the stored
		// values rather than adding to them.
		PointsAmi current = month(ami, thisMonth(), 99L), old = month(ami, "janvier 2000", 50L);

		service.MettreAjoursPoints();

		// 2 for the interface click plus 3 for the whatsapp click makes 5. The unclicked and
		// fraudulent rows earn nothing.
		assertEquals(5L, auteurs.findById(ami.getId()).orElseThrow().getTotalPointsCumules(), "2 per interface click, 3 otherwise");
		// The month counter is 4, 2 for each of the two valid clicks, whatever channel they came
		// through.
		assertEquals(4L, points.findById(current.getId()).orElseThrow().getNbPointsArticlesLus(), "2 per click of the month");
		// None of the clicks fall in the old month, so its points are reset to 0.
		assertEquals(0L, points.findById(old.getId()).orElseThrow().getNbPointsArticlesLus());
	}
}
