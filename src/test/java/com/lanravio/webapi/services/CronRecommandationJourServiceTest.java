/*
 * Exercises the daily recommendation cron service across four steps: importing posts from the
 * remote posts API into ArticlePublierWordpress rows, choosing an article of interest per friend,
 * sending selections by WhatsApp or mail, and the retry selections. SelectionFixtures supplies
 * friends, recommendations and checks on what was sent. The helpers here publish remote posts and
 * build local articles. Each test keys its data by System.nanoTime() so titles, links and file
 * names stay distinct. The retry-window test depends on the clock and is skipped until a minute
 * after the slot's window opens.
 */
package com.lanravio.webapi.services;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanravio.webapi.entities.ArticlePublierWordpress;
import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.Recommandation;
import com.lanravio.webapi.repositories.ArticlePublierWordpressRepository;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;

/** Jobs 20-22 of CronRecommandationJourService (C) and the retry windows of its slots 3-5. */
class CronRecommandationJourServiceTest extends SelectionFixtures {

	/**
	 * Base of the remote REST API. The media upload and publish both post under it.
	 */
	private static final String SN = "https://sn.newsportal.example/wp-json/wp/v2/";

	@Autowired
	private CronRecommandationJourService cron;
	@Autowired
	private ArticlePublierWordpressRepository articles;
	@Autowired
	private JdbcTemplate jdbc;

	@Test
	void job20_importPublishedPosts_categoryLinkAndLocalImage_5hAndDailyWindows() throws Exception {
		long n = System.nanoTime();
		String file = "crontests-" + n + ".png";
		byte[] bytes = ("image " + n).getBytes();
		LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		// ByteArrayResource has no file name by default, so getFilename is overridden to make the
		// form part a named file upload.
		form.add("file", new ByteArrayResource(bytes) {
			@Override
			public String getFilename() {
				return file;
			}
		});
		Object media = wordpress(HttpMethod.POST, SN + "media", form).get("id");
		Map<String, Object> recent = publish("L'essai " + n, 9, media, null);
		// The older post is dated six hours back in UTC and trimmed to seconds
		// (yyyy-MM-ddTHH:mm:ss). That puts it outside the five-hour import but always after 10:00
		// GMT yesterday, which is at least fourteen hours ago.
		String sixHoursAgo = LocalDateTime.now(ZoneOffset.UTC).minusHours(6).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
		// Passes 0 rather than null because publish builds its body with Map.of, which rejects
		// null values.
		Map<String, Object> older = publish("Ancien " + n, 11, 0, sixHoursAgo.substring(0, 19));

		cron.MettreAjourArticlesPublies1Recom2(); // posts of the last 5 hours
		ArticlePublierWordpress a = imported(recent);
		assertNotNull(a, "post published now is imported");
		assertNull(imported(older), "post of 6 hours ago is outside the 5-hour window");
		assertEquals("L'essai " + n, a.getTitle());
		// Category 9 arrives as Tourisme & Voyage and category 11 below as Technologie, so the
		// import turns category ids into names.
		assertEquals("Tourisme & Voyage", a.getCategorie());
		assertEquals(((Number) recent.get("id")).longValue(), a.getIdarticle());
		// The local image name is the uploaded name with a -350x196 suffix, and the file in the
		// images directory holds the uploaded bytes.
		assertEquals("crontests-" + n + "-350x196.png", a.getImagelocal());
		assertArrayEquals(bytes, Files.readAllBytes(Path.of("/home/appuser/media.example/ImagesArticlespublies", a.getImagelocal())));

		cron.MettreAjourArticlesPublies1(); // posts since yesterday 10:00 GMT
		assertEquals("Technologie", imported(older).getCategorie());
		// The wider run picks up the older post and must not import the recent one a second time.
		assertEquals(1, articles.findAll().stream().filter(x -> recent.get("link").equals(x.getLink())).count(), "no duplicate import");
	}

	@Test
	void job21_selection_newestArticleOfInterest_channelWhatsappOrEmail() {
		long n = System.nanoTime();
		// Dated one hour ahead (3 600 000 ms), so this is the newest Technologie article when
		// selection runs.
		ArticlePublierWordpress art = article("Technologie", n, 3_600_000);
		// The boolean picks the channel: true leads to a WhatsApp recommendation to the number,
		// false to an email one to the address.
		Auteur wa = friend(n, "Technologie", true);
		Auteur em = friend(n + 1, "Technologie", false);

		cron.SelectionnerPremierEnvoi();

		Recommandation r = only(wa, 1), e = only(em, 1);
		assertEquals(art.getLink(), r.getLienarticle());
		assertEquals(art.getTitle(), r.getTitrearticle());
		// The tracking link holds the article link's path after its host and ends with the
		// recommendation's own parameter.
		assertEquals("https://lk.newsportal.example/?p=technologie/crontests-" + n + "/" + r.getParametre(), r.getLienrecommandation());
		assertEquals(wa.getNumwhatsapp(), r.getCompte());
		assertEquals("WhatsApp", r.getEstenvoyerpar());
		assertEquals(em.getEmail(), e.getCompte());
		assertEquals("email", e.getEstenvoyerpar());
		// Selection only records recommendations; they stay unsent until a send job runs.
		assertFalse(r.getEstenvoyer());
	}

	@Test
	void job22_sending_whatsappAndMail_markedSent() throws Exception {
		long n = System.nanoTime();
		// Three slot-5 recommendations: one by WhatsApp, one by mail and one the fixture makes
		// unreachable, which must stay unsent.
		Recommandation w = reco(friend(n, "Sport", true), 5, "newsportal"), m = reco(friend(n + 1, "Sport", false), 5, "newsportal");
		Recommandation refused = unreachable(friend(n + 2, "Sport", true), 5, "newsportal");

		cron.EnvoyerCinquiemeEnvoi();

		assertTrue(whatsappSent("YOUR_INSTANCE_ID", w.getCompte()).stream()
				.anyMatch(x -> x.get("body").toString().contains(w.getLienrecommandation())), "WhatsApp reached UltraMsg");
		List<MimeMessage> mails = mailsTo(m.getCompte());
		assertFalse(mails.isEmpty(), "mail to " + m.getCompte());
		MimeMessage mail = mails.get(mails.size() - 1);
		// The subject carries the friend's name and the slot number 5.
		assertEquals(m.getNomami() + ", ouvre ce message recommandation 5 du jour", mail.getSubject());
		for (Recommandation r : List.of(w, m)) {
			Recommandation saved = recos.findById(r.getId()).orElseThrow();
			assertTrue(saved.getEstenvoyer());
			assertNotNull(saved.getDateenvoi());
		}
		assertLeftUnsent(refused);
	}

	@Test
	void rule_retry_withNobodyServed_reselectsEveryFriend() {
		long n = System.nanoTime();
		ArticlePublierWordpress art = article("Technologie", n, 3_600_000);
		Auteur ami = friend(n, "Technologie", true);
		// Removing every recommendation reproduces a first selection that reached nobody, so the
		// retry must select for this friend.
		recos.deleteAll(); // the first selection served nobody

		cron.RelancerSelectionnerPremierEnvoi();

		assertEquals(art.getLink(), only(ami, 1).getLienarticle());
	}

	/** A friend served only before the slot's own selection (e.g. slot 2 for slot 3) is reselected by the retry. */
	@ParameterizedTest(name = "slot {0}")
	@ValueSource(ints = {3, 4, 5})
	void rule_retryWindow_startsJustBeforeOwnSlot(int slot) {
		// Start of each slot's retry window in GMT. The assumption skips the run until a minute
		// after it.
		LocalTime start = slot == 3 ? LocalTime.of(11, 11) : slot == 4 ? LocalTime.of(13, 40) : LocalTime.of(16, 45);
		LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
		assumeTrue(now.toLocalTime().isAfter(start.plusMinutes(1)),
				"retry window of slot " + slot + " runs from " + start + " GMT to now; now is " + now.toLocalTime() + " GMT");
		long n = System.nanoTime();
		article("Santé", n, 0);
		Auteur served = friend(n, "Santé", true), earlier = friend(n + 1, "Santé", true);
		reco(served, slot, "newsportal"); // inside the window: the retry has something to compare with
		// The earlier friend gets a recommendation for the previous slot. JDBC then moves its
		// creation time to five minutes before the window start, such as 13:35 for slot 4, so the
		// retry sees it as outside its window.
		Recommandation before = reco(earlier, slot - 1, "newsportal");
		jdbc.update("update recommandation set date_creation = ? where id = ?",
				Timestamp.valueOf(now.toLocalDate().atTime(start.minusMinutes(5))), before.getId());

		if (slot == 3) cron.RelancerSelectionnerTroisiemeEnvoi();
		else if (slot == 4) cron.RelancerSelectionnerQuatriemeEnvoi();
		else cron.RelancerSelectionnerCinquiemeEnvoi();

		// The earlier friend now holds a recommendation for this slot, while the served friend
		// keeps its single one.
		assertEquals(slot, only(earlier, slot).getNumrecommandation());
		assertEquals(1, recos.findByAuteuridOrderByEstcliquerAscDateCreationDesc(served.getId()).size(), "served friend not reselected");
	}

	/**
	 * Copies into a HashMap because Map.of is immutable and the date is added only when given.
	 */
	private Map<String, Object> publish(String title, int category, Object media, String date) {
		Map<String, Object> body = new HashMap<>(Map.of("title", title, "content", "texte", "status", "publish",
				"categories", List.of(category), "featured_media", media));
		if (date != null) body.put("date", date);
		return wordpress(HttpMethod.POST, SN + "posts", body);
	}

	/**
	 * Finds the local row whose link equals the post's link, or null when it was not imported.
	 */
	private ArticlePublierWordpress imported(Map<String, Object> post) {
		return articles.findAll().stream().filter(a -> post.get("link").equals(a.getLink())).findFirst().orElse(null);
	}

	/**
	 * Builds a local article without the remote API. Its id is -n, and its link slug is the
	 * category in lower case with é replaced by e, so Santé gives sante. Its date is msFromNow
	 * away from now.
	 */
	private ArticlePublierWordpress article(String category, long n, long msFromNow) {
		ArticlePublierWordpress a = new ArticlePublierWordpress();
		a.setIdarticle(-n);
		a.setCategorie(category);
		a.setTitle("Article " + n);
		a.setLink("https://sn.newsportal.example/" + category.toLowerCase().replace("é", "e") + "/crontests-" + n + "/");
		a.setDate(new Date(System.currentTimeMillis() + msFromNow));
		return articles.save(a);
	}

}
