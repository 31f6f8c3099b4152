/*
 * Exercises the friend-facing recommendation endpoints under /api/recoami/Recommandation/. It
 * covers paged listing, search and click filter, creation, marking one as read, batch click
 * reports and the delay before the next click. Rows are made directly through the repositories
 * with nanoTime-based keys. Answers are read as JSON trees and checked against the stored
 * entities. For batch reports, the test calls RecommandationService.UpdateRecommandationStatus
 * itself, as the scheduler would, and then checks clicks, recommendations and points.
 */
package com.lanravio.webapi.controllers;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanravio.webapi.WebapiTest;
import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.ClicRecommandation;
import com.lanravio.webapi.entities.PointsAmi;
import com.lanravio.webapi.entities.Recommandation;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.ClicRecommandationRepository;
import com.lanravio.webapi.repositories.PointsAmiRepository;
import com.lanravio.webapi.repositories.RecommandationRepository;
import com.lanravio.webapi.services.RecommandationService;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

class RecommandationControllerTest extends WebapiTest {

	private static final String BASE = "/api/recoami/Recommandation/";
	/**
	 * A plain ObjectMapper here, not the one from the application context.
	 */
	private final ObjectMapper json = new ObjectMapper();
	@Autowired
	private RecommandationRepository recos;
	@Autowired
	private ClicRecommandationRepository clics;
	@Autowired
	private AuteurRepository auteurs;
	@Autowired
	private PointsAmiRepository points;
	@Autowired
	private RecommandationService service;

	private Auteur friend() {
		Auteur a = new Auteur();
		a.setUsername("recoctl" + System.nanoTime());
		a.setRole("ami");
		// creerpar holds an accented value, so these rows also carry non-ASCII text.
		a.setCreerpar("téléphone");
		return auteurs.save(a);
	}

	private Recommandation reco(Long amiId, String title, boolean clicked) {
		Recommandation r = new Recommandation();
		// parametre is the lookup key of the update endpoint, and it also ends the link.
		r.setParametre(System.nanoTime());
		r.setAuteurid(amiId);
		r.setTitrearticle(title);
		r.setLienrecommandation("http://localhost:4300/ctl-" + r.getParametre());
		r.setEstcliquer(clicked);
		// A clicked row gets a click date; an unclicked one has none.
		r.setDateClick(clicked ? new Date() : null);
		return recos.save(r);
	}

	private MockHttpServletResponse call(MockHttpServletRequestBuilder request) throws Exception {
		// Unlike a status-checking helper, this returns the response whatever its status.
		return mvc.perform(request).andReturn().getResponse();
	}

	private JsonNode page(String path, Auteur ami, int page, String name, String value) throws Exception {
		MockHttpServletRequestBuilder request = post(BASE + path).param("id", ami.getId().toString()).param("pageNumber", "" + page);
		String body = call(name == null ? request : request.param(name, value)).getContentAsString(StandardCharsets.UTF_8);
		// An empty body means no page was found, and page() returns null for it.
		return body.isEmpty() ? null : json.readTree(body);
	}

	/**
	 * A null clicked or titleStart skips that check, so only the row count is asserted.
	 */
	private static void assertRows(JsonNode page, int size, Boolean clicked, String titleStart) {
		assertEquals(size, page.get("recommandations").size());
		for (JsonNode r : page.get("recommandations")) {
			if (clicked != null) assertEquals(clicked, r.get("estcliquer").asBoolean());
			if (titleStart != null) assertTrue(r.get("titrearticle").asText().startsWith(titleStart));
		}
	}

	@Test
	void job10_friend_recommendations_paged_searched_filtered() throws Exception {
		Auteur ami = friend();
		// 19 unclicked rows, three of them "Spécial Météo", plus two clicked ones make 21: two
		// pages of 20.
		for (int i = 0; i < 19; i++) reco(ami.getId(), (i < 3 ? "Spécial Météo " : "Sport ") + i, false);
		reco(ami.getId(), "Sport lu 1", true);
		reco(ami.getId(), "Sport lu 2", true);

		JsonNode p0 = page("auteur", ami, 0, null, null);
		assertEquals(2, p0.get("totalPages").asInt());
		assertRows(p0, 20, null, null);
		// Unclicked rows come first. The 20th row on page 0 is therefore one of the clicked ones,
		// and the other fills page 1.
		for (int i = 0; i < 19; i++) assertFalse(p0.get("recommandations").get(i).get("estcliquer").asBoolean(), "unclicked first");
		assertEquals(ami.getId().longValue(), p0.get("recommandations").get(0).get("auteurid").asLong());
		assertRows(page("auteur", ami, 1, null, null), 1, true, null);

		// The search ignores case on accented letters: "spécial MÉTÉO" finds the three "Spécial
		// Météo" rows.
		JsonNode found = page("recherche", ami, 0, "recherche", "spécial MÉTÉO");
		assertRows(found, 3, false, "Spécial Météo");
		assertEquals(1, found.get("totalPages").asInt());
		assertNull(page("recherche", ami, 0, "recherche", "absent"), "no match: empty body");

		assertRows(page("estcliquer", ami, 0, "estcliquer", "true"), 2, true, "Sport lu");
		// All 19 unclicked rows fit on one page.
		assertRows(page("estcliquer", ami, 0, "estcliquer", "false"), 19, false, null);
	}

	@Test
	void rule_auteur_content_length_matches_utf8_body() throws Exception {
		Auteur ami = friend();
		reco(ami.getId(), "Élection à Thiès : débat télévisé", false);
		MockHttpServletResponse res = call(post(BASE + "auteur").param("id", ami.getId().toString()).param("pageNumber", "0"));
		assertTrue(res.getContentAsString(StandardCharsets.UTF_8).contains("Élection à Thiès : débat télévisé"));
		// The header must equal the UTF-8 byte count of the accented body.
		assertEquals(String.valueOf(res.getContentAsByteArray().length), res.getHeader("Content-Length"));
	}

	@Test
	void job11_add_recommendation() throws Exception {
		String slug = "article-" + System.nanoTime();
		String body = "{\"titrearticle\":\"Titre " + slug + "\",\"lienarticle\":\"https://sn.media.example/" + slug + "/\"}";
		// The same body is posted twice to check that each call gets its own parametre.
		JsonNode first = json.readTree(call(post(BASE + "new").contentType(MediaType.APPLICATION_JSON).content(body)).getContentAsString());
		JsonNode second = json.readTree(call(post(BASE + "new").contentType(MediaType.APPLICATION_JSON).content(body)).getContentAsString());

		long parametre = first.get("parametre").asLong();
		// The link is built from the path segment of lienarticle plus the new parametre.
		assertEquals("http://localhost:4300/" + slug + "/" + parametre, first.get("lienrecommandation").asText());
		assertNotEquals(parametre, second.get("parametre").asLong());
		Recommandation saved = recos.findById(first.get("id").asLong()).orElseThrow();
		assertEquals("Titre " + slug, saved.getTitrearticle());
		assertEquals(first.get("lienrecommandation").asText(), saved.getLienrecommandation());
		assertEquals(parametre, saved.getParametre());
		assertFalse(saved.getEstcliquer());
		// The endpoint is expected to set author 11 and this account, whatever the request holds.
		assertEquals(11L, saved.getAuteurid());
		assertEquals("utilisateur@exemple.example", saved.getCompte());
	}

	@Test
	void job12_mark_one_clicked() throws Exception {
		Recommandation r = reco(friend().getId(), "Lu " + System.nanoTime(), false);
		String p = r.getParametre().toString();
		// The endpoint answers "lu" for a known parametre.
		assertEquals("lu", call(put(BASE + "update").param("parametre", p)).getContentAsString());
		Recommandation clicked = recos.findById(r.getId()).orElseThrow();
		assertTrue(clicked.getEstcliquer());
		assertNotNull(clicked.getDateClick(), "the click date that MettreAjoursPoints reads");
		// Marking the same row again still answers "lu".
		assertEquals("lu", call(put(BASE + "update").param("parametre", p)).getContentAsString());
		// A negated parametre matches no row and answers "non lu".
		assertEquals("non lu", call(put(BASE + "update").param("parametre", "-" + p)).getContentAsString());
	}

	@Test
	void job13_clicks_stored_then_cron_marks_clicked_and_awards_points() throws Exception {
		Auteur ami = friend();
		Recommandation r = reco(ami.getId(), "Clic " + System.nanoTime(), false);
		// The click is ten minutes back (600,000 ms). The format has second precision, so the
		// check later compares in the same format.
		String date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - 600_000));
		Map<String, String> dto = Map.of("lienrecommandation", r.getLienrecommandation(), "parametre", r.getParametre().toString(), "dateClick", date);
		String answer = call(post(BASE + "update/status").contentType(MediaType.APPLICATION_JSON)
				.content(json.writeValueAsString(List.of(dto, dto)))).getContentAsString();
		assertEquals("OK clics saved successfully", answer);
		List<ClicRecommandation> mine = clics.findAll().stream().filter(c -> c.getLienrecommandation().equals(r.getLienrecommandation())).toList();
		assertEquals(1, mine.size(), "duplicate report stored once");
		assertFalse(mine.get(0).isEsttraiter());
		// The click is stored unprocessed, with fraud not yet decided.
		assertNull(mine.get(0).getFraude());

		// Runs the cron that turns stored clicks into marked recommendations and points.
		service.UpdateRecommandationStatus();

		Recommandation done = recos.findById(r.getId()).orElseThrow();
		assertTrue(done.getEstcliquer());
		assertFalse(done.getFraude());
		assertFalse(done.getAlertefraudeenvoyer());
		// The recommendation takes the reported click date, not the processing time.
		assertEquals(date, new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(done.getDateClick()));
		ClicRecommandation clic = clics.findById(mine.get(0).getId()).orElseThrow();
		assertTrue(clic.isEsttraiter());
		assertFalse(clic.getFraude());
		// One read article adds 2 to the friend's total.
		assertEquals(2L, auteurs.findById(ami.getId()).orElseThrow().getTotalPointsCumules());
		// The monthly row is keyed by the French "MMMM yyyy" label of the current month.
		PointsAmi month = points.findByMoisAndAmiId(new SimpleDateFormat("MMMM yyyy", new Locale("fr")).format(new Date()), ami.getId());
		assertEquals(2L, month.getNbPointsMois());
		assertEquals(2L, month.getNbPointsArticlesLus());
		assertEquals(1L, month.getNbArticlesLus());

		Recommandation later = reco(ami.getId(), "Clic " + System.nanoTime(), false);
		// "hier" cannot be parsed with the dd/MM/yyyy HH:mm:ss pattern.
		String bad = json.writeValueAsString(List.of(Map.of("lienrecommandation", later.getLienrecommandation(),
				"parametre", later.getParametre().toString(), "dateClick", "hier")));
		assertThrows(Exception.class, () -> mvc.perform(post(BASE + "update/status").contentType(MediaType.APPLICATION_JSON).content(bad)),
				"a batch that was not stored is not answered as saved");
		// The failing batch leaves no stored click behind.
		assertTrue(clics.findAll().stream().noneMatch(c -> c.getLienrecommandation().equals(later.getLienrecommandation())));
	}

	@Test
	void job14_next_click_delay_and_unknown_friend() throws Exception {
		Auteur ami = friend();
		long before = System.currentTimeMillis();
		JsonNode body = json.readTree(call(put(BASE + "dateavantprochainclic").param("amiID", ami.getId().toString())).getContentAsString());
		long after = System.currentTimeMillis();
		assertEquals(ami.getId().longValue(), body.get("id").asLong());
		long next = auteurs.findById(ami.getId()).orElseThrow().getDateavantprochainclic().getTime();
		// The next allowed click is now plus 119,000 ms, that is 1 min 59 s. It is bounded by the
		// times taken before and after the call, with 1 ms of slack.
		assertTrue(next >= before + 119_000 - 1 && next <= after + 119_000 + 1, "now + 1 min 59 s");

		Exception e = assertThrows(Exception.class, () -> mvc.perform(put(BASE + "dateavantprochainclic").param("amiID", "-" + ami.getId())));
		// An unknown friend id makes the endpoint fail with NoSuchElementException, which MockMvc
		// rethrows wrapped.
		assertInstanceOf(NoSuchElementException.class, e.getCause());
	}
}
