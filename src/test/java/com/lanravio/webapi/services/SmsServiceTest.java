/*
 * Tests SmsService by reading back what it wrote to the SMS log. It covers the validation code
 * round trip, the article-published message with abbreviated civilité, friend notifications with
 * delivery status, a friend-to-friend recommendation, and fraud alerts that continue past a bad
 * number. Each check uses a fresh nanoTime-based number, and last() pulls that number's newest
 * message from the log. The greeting depends on the hour, so assertGreeted accepts the greeting
 * taken before or after the send.
 */
package com.lanravio.webapi.services;

import static org.junit.jupiter.api.Assertions.*;

import com.lanravio.webapi.LesDTOs.NotificationSmsStatus;
import com.lanravio.webapi.LesDTOs.VerifSmsStatus;
import com.lanravio.webapi.WebapiTest;
import com.lanravio.webapi.dto.VerifCode;
import java.time.LocalTime;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class SmsServiceTest extends WebapiTest {

	/**
	 * The fraud-alert text that follows the friend's name.
	 */
	private static final String ALERT = ", il est interdi de cliquer sur trois articles recommandation en moins de 2 minutes.";

	@Autowired
	SmsService sms;

	private static String phone() {
		// "2217" plus nanoTime mod 1e8 gives at most twelve digits, fresh for each call.
		return "2217" + (System.nanoTime() % 100_000_000L);
	}

	private static String greet() {
		// Hours 0 to 12 of the JVM's local time give "Bonjour", and 13 to 23 give "Bonsoir".
		return LocalTime.now().getHour() <= 12 ? "Bonjour " : "Bonsoir ";
	}

	/** Text of the last SMS the stand-in sent to this number (null if none). */
	private static String last(String number) throws Exception {
		// Matches each block header for the number and captures the text lazily up to the end
		// marker with the same id (backreference \1). DOTALL lets the text span lines.
		Matcher m = Pattern.compile("===== SMS[^\n]* #(\\d+) to " + number + " =====\n(.*?)\n===== end of SMS #\\1 =====",
				Pattern.DOTALL).matcher(standinLog());
		String text = null;
		// The loop keeps overwriting text, so the result is the number's most recent SMS.
		while (m.find())
			text = m.group(2);
		return text;
	}

	/** The SMS starts with the greeting of the hour (taken before or after the send) followed by rest. */
	private static void assertGreeted(String before, String rest, String sms) {
		// The hour can change between taking before and the send, so either greeting is accepted.
		assertTrue(sms.equals(before + rest) || sms.equals(greet() + rest), sms);
	}

	@Test
	void job34_sms_code_article_friend_status_alerts() throws Exception {
		String n = phone();
		assertEquals("code envoyé", sms.SendValidationCode(n));
		// The code is whatever follows the fixed prefix and must be 4 to 6 digits.
		String code = last(n).replace("Votre code de validation est : ", "");
		assertTrue(code.matches("\\d{4,6}"), code);
		// Appending a digit always gives a wrong code, which must be rejected with 400.
		assertEquals(400, sms.VerifSMSCode(n, code + "1", "x").getCode());
		VerifCode ok = sms.VerifSMSCode(n, code, "x");
		assertEquals(200, ok.getCode());
		assertEquals("Le code a été validé", ok.getMessage());

		String a = phone(), g = greet();
		assertEquals("Message envoyé", sms.EnvoyerSmsValidationArticle(a, "Dupré", "Madame", "https://sn.newsportal.example/p-1"));
		// "Madame" is shortened to "Mme" before the name.
		assertGreeted(g, "Mme Dupré, votre article a été mis en ligne avec succès.\nhttps://sn.newsportal.example/p-1\nA très bientôt", last(a));

		String f = phone();
		NotificationSmsStatus st = sms.SendNotificationAmi(f, "Awa", "r/abc123");
		assertEquals("sent", st.getStatus());
		assertTrue(last(f).startsWith("Bjr Awa,\nClic sur le lien ci-dessous et accede à l'actualite"), last(f));
		assertTrue(last(f).endsWith(" tes revenus.\nwww.links.example/r/abc123"), last(f));
		// The status is looked up by the id SendNotificationAmi returned, and must report the same
		// number as delivered.
		VerifSmsStatus vs = sms.verifySmsStatus(String.valueOf(st.getId()));
		assertEquals(f, vs.getNumber());
		assertEquals("delivered", vs.getStatus());

		String from = phone(), to = phone();
		assertEquals("sent", sms.EnvoyerSmsRecommandationAunAmi(from, "Élodie", to, "Moussa", "lire cet article").getStatus());
		// The text carries the sender's name and number and a fixed short link.
		assertEquals("Bjr Moussa, c'est Élodie (" + from + "). Je te recommande de lire cet article. "
				+ "Cliquez ce lien : https://links.example/4J7SGB96", last(to));
		// Only the recipient gets a message; the sender's number has none.
		assertNull(last(from));

		String x = phone(), y = phone();
		g = greet();
		sms.Envoyeralertesfraudesclicrecommandations(List.of(Pair.of(x, "Fatou"), Pair.of(y, "Ibou")));
		assertGreeted(g, "Fatou" + ALERT, last(x));
		assertGreeted(g, "Ibou" + ALERT, last(y));
	}

	@Test
	void rule_article_sms_civilite_abbreviation() throws Exception {
		// "Monsieur" becomes "Mr" and "Mademoiselle" becomes "Mlle". An unlisted civilité such as
		// "Docteur" is dropped, leaving only the name.
		String[][] cases = { { "Monsieur", "Mr Sow" }, { "Mademoiselle", "Mlle Sow" }, { "Docteur", "Sow" } };
		for (String[] c : cases) {
			String n = phone(), g = greet();
			sms.EnvoyerSmsValidationArticle(n, "Sow", c[0], "L");
			assertGreeted(g, c[1] + ", votre article a été mis en ligne avec succès.\nL\nA très bientôt", last(n));
		}
	}

	@Test
	void rule_fraud_sms_alerts_go_on_after_a_failed_number() throws Exception {
		String y = phone(), g = greet();
		// The first pair has a null number. Its failure must not stop the alert to the second
		// friend.
		sms.Envoyeralertesfraudesclicrecommandations(List.of(Pair.of(null, "Bad"), Pair.of(y, "Ibou")));
		assertGreeted(g, "Ibou" + ALERT, last(y));
	}
}
