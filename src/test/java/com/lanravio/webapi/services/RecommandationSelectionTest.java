/*
 * Tests that RecommandationService picks a friend's newest post of interest for slot 1, sends
 * slot-4 recommendations by WhatsApp and by mail, and reselects friends in its retry jobs. Posts
 * are published through the wordpress() helper. Friends and recommendations come from
 * SelectionFixtures. Each test suffixes titles and usernames with System.nanoTime(), so the rows
 * it checks can be told apart from rows left by earlier runs. The retry-window test reads the UTC
 * clock and is skipped until the slot's window has opened.
 */
package com.lanravio.webapi.services;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.Recommandation;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.*;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

/** Jobs 21-22 of RecommandationService (R, reading https://sn.media.example) and the retry windows of its slots 3-5. */
class RecommandationSelectionTest extends SelectionFixtures {

	@Autowired
	private RecommandationService service;
	@Autowired
	private JdbcTemplate jdbc;

	@Test
	void job21_selectionR_newestPostOfInterest_onFriendsChannel() {
		// The nanoTime suffix makes the post title and the friend's username unique, so only() can
		// demand exactly one slot-1 row for this friend.
		long n = System.nanoTime();
		// Category 10 is paired with the friend's interest "Santé". The selection must match the
		// post's category to the interest and store the category name on the recommendation.
		Map<String, Object> post = publish("Santé " + n, 10);
		Auteur ami = friend(n, "Santé", false);

		service.SelectionnerPremierEnvoi();

		Recommandation r = only(ami, 1);
		String link = (String) post.get("link");
		assertEquals(link, r.getLienarticle());
		assertEquals("Santé " + n, r.getTitrearticle());
		assertEquals("Santé", r.getCategoriearticle());
		// The expected recommendation link is the post path after "media.example/" with parametre
		// appended directly. For example, path "sante-7/" and parametre 42 give a query value of
		// "sante-7/42".
		assertEquals("https://lk.media.example/?p=" + link.split("media.example/")[1] + r.getParametre(), r.getLienrecommandation());
		assertEquals(ami.getEmail(), r.getCompte());
		// friend(..., false) makes an email-only friend, so the channel is "email" and compte is
		// the email address.
		assertEquals("email", r.getEstenvoyerpar());
		// Selection only creates the row; marking it sent belongs to the separate sending job.
		assertFalse(r.getEstenvoyer());
	}

	@Test
	void job22_sendingR_whatsappAndMail_markedSent() throws Exception {
		long n = System.nanoTime();
		// w has a WhatsApp number and m has only an email. Both are slot 4, so
		// EnvoyerQuatriemeEnvoi picks up both.
		Recommandation w = reco(friend(n, "Sport", true), 4, "media"), m = reco(friend(n + 1, "Sport", false), 4, "media");
		// refused is also slot 4, but its compte has no digits, so the WhatsApp gateway rejects
		// the send.
		Recommandation refused = unreachable(friend(n + 2, "Sport", true), 4, "media");

		service.EnvoyerQuatriemeEnvoi();

		// Reads what the WhatsApp gateway received for w's number and requires one message body to
		// carry w's recommendation link.
		assertTrue(whatsappSent("INSTANCE_ID_PLACEHOLDER", w.getCompte()).stream()
				.anyMatch(x -> x.get("body").toString().contains(w.getLienrecommandation())), "WhatsApp reached UltraMsg");
		List<MimeMessage> mails = mailsTo(m.getCompte());
		assertFalse(mails.isEmpty(), "mail to " + m.getCompte());
		MimeMessage mail = mails.get(mails.size() - 1);
		// The subject combines the friend's first name (nomami) with the slot number 4.
		assertEquals(m.getNomami() + ", ouvre ce message recommandation 4 du jour", mail.getSubject());
		assertTrue(Arrays.toString(mail.getFrom()).contains("infos@media.example"));
		for (Recommandation r : List.of(w, m)) {
			// Each row is reloaded by id, because the service saves its own copies. Both channels
			// must set estenvoyer and dateenvoi.
			Recommandation saved = recos.findById(r.getId()).orElseThrow();
			assertTrue(saved.getEstenvoyer());
			assertNotNull(saved.getDateenvoi());
		}
		// A refused send must stay unsent with no dateenvoi, so a later run can pick it up again.
		assertLeftUnsent(refused);
	}

	@Test
	void rule_retryR_withNobodyServed_reselectsEveryFriend() {
		long n = System.nanoTime();
		Map<String, Object> post = publish("Santé " + n, 10);
		Auteur ami = friend(n, "Santé", false);
		// deleteAll removes every recommendation, not only this friend's. The retry therefore sees
		// a day where nobody was served and must select for every friend.
		recos.deleteAll(); // the first selection served nobody

		service.RelancerSelectionnerPremierEnvoi();

		assertEquals(post.get("link"), only(ami, 1).getLienarticle());
	}

	/** A friend served only before the slot's own selection (e.g. slot 2 for slot 3) is reselected by the retry. */
	@ParameterizedTest(name = "slot {0}")
	@ValueSource(ints = {3, 4, 5})
	void rule_retryWindowR_startsJustBeforeOwnSlot(int slot) {
		// Start of each slot's retry window, in UTC. The earlier-slot row is backdated five
		// minutes before this start.
		LocalTime start = slot == 3 ? LocalTime.of(11, 11) : slot == 4 ? LocalTime.of(13, 40) : LocalTime.of(16, 45);
		LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
		// The test is skipped, not failed, until one minute after the window start. For example,
		// slot 4 at 13:30 UTC is skipped.
		assumeTrue(now.toLocalTime().isAfter(start.plusMinutes(1)),
				"retry window of slot " + slot + " runs from " + start + " GMT to now; now is " + now.toLocalTime() + " GMT");
		long n = System.nanoTime();
		Map<String, Object> post = publish("International " + n, 12);
		Auteur served = friend(n, "International", true), earlier = friend(n + 1, "International", true);
		// served gets a row of this slot created now, inside the window, so the retry counts
		// served as already served.
		reco(served, slot, "media"); // inside the window: the retry has something to compare with
		Recommandation before = reco(earlier, slot - 1, "media");
		// Backdating moves earlier's previous-slot row before the window (for slot 4, to 13:35).
		// That row then does not count, and the retry must serve earlier.
		jdbc.update("update recommandation set date_creation = ? where id = ?",
				Timestamp.valueOf(now.toLocalDate().atTime(start.minusMinutes(5))), before.getId());

		if (slot == 3) service.RelancerSelectionnerTroisiemeEnvoi();
		else if (slot == 4) service.RelancerSelectionnerQuatriemeEnvoi();
		else service.RelancerSelectionnerCinquiemeEnvoi();

		// earlier must end up with exactly one row of this slot, carrying the newly published
		// post.
		assertEquals(post.get("link"), only(earlier, slot).getLienarticle());
		// The repository query returns all of served's rows. Exactly one means the retry added
		// nothing beside the row made above.
		assertEquals(1, recos.findByAuteuridOrderByEstcliquerAscDateCreationDesc(served.getId()).size(), "served friend not reselected");
	}

	/**
	 * Publishes a post with the given title and a single category, and returns the response as a
	 * map whose "link" the tests compare against.
	 */
	private Map<String, Object> publish(String title, int category) {
		return wordpress(HttpMethod.POST, "https://sn.media.example/wp-json/wp/v2/posts",
				Map.of("title", title, "content", "texte", "status", "publish", "categories", List.of(category)));
	}
}
