/*
 * Drives the admin endpoints under /api/speaky/Admin/ through MockMvc. Each test builds its own
 * rows straight through the repositories and, where WordPress is involved, its own posts on the sn
 * site. It then checks both the JSON answer and the stored state. All tests in the class share one
 * database, so assertions look up their own ids or unique titles rather than expecting exact
 * contents. Crons such as DeactivateArticlesInWP run only when a test calls them, which lets a
 * test check state before and after.
 */
package com.lanravio.webapi.controllers;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanravio.webapi.WebapiTest;
import com.lanravio.webapi.entities.*;
import com.lanravio.webapi.repositories.*;
import com.lanravio.webapi.security.jwt.JwtUtils;
import com.lanravio.webapi.services.AdminService;
import com.lanravio.webapi.services.AuteurService;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

class AdminControllerTest extends WebapiTest {
	/**
	 * A is the endpoint prefix. SN is both the sousdomaine given to articles and the site the
	 * wordpress() helper talks to, so the crons and the checks reach the same posts.
	 */
	static final String A = "/api/speaky/Admin/", SN = "https://sn.newsportal.example";
	@Autowired ArticleRepository articles;
	@Autowired AuteurRepository auteurs;
	@Autowired ConnexionRepository connexions;
	@Autowired RecommandationRepository recos;
	@Autowired BugsRepository bugs;
	@Autowired AdminService admin;
	@Autowired AuteurService auteurService;
	@Autowired ObjectMapper json;
	@Autowired BCryptPasswordEncoder bcrypt;
	@Autowired JwtUtils jwt;

	/**
	 * nanoTime strings give each test its own usernames, titles and post names in the shared
	 * database and site.
	 */
	static String uid() { return String.valueOf(System.nanoTime()); }

	MockHttpServletResponse send(MockHttpServletRequestBuilder req) throws Exception {
		// Fails the test on any status other than 200, so every helper call checks it.
		MockHttpServletResponse r = mvc.perform(req).andReturn().getResponse();
		assertThat(r.getStatus()).isEqualTo(200);
		return r;
	}

	@SuppressWarnings("unchecked")
	<T> T body(MockHttpServletRequestBuilder req) throws Exception {
		// Parsing into Object gives maps, lists and Integer for small numbers. That is why ids are
		// compared through intValue().
		return (T) json.readValue(send(req).getContentAsString(StandardCharsets.UTF_8), Object.class);
	}

	MockHttpServletRequestBuilder ids(MockHttpServletRequestBuilder req, Object... ids) throws Exception {
		// Serialises the ids as a JSON array: ids(put(url), 5, 9) sends [5,9].
		return req.contentType(MediaType.APPLICATION_JSON).content(json.writeValueAsString(ids));
	}

	static List<Object> col(List<Map<String, Object>> l, String key) {
		// Keeps list order, which the ordering checks depend on.
		return l.stream().map(m -> m.get(key)).collect(Collectors.toList());
	}

	Auteur auteur(String name) {
		Auteur a = new Auteur();
		a.setUsername(uid());
		a.setName(name);
		a.setRole("contributeur");
		// The password is "secret", bcrypt-encoded, because the stored value must be a hash.
		a.setPassword(bcrypt.encode("secret"));
		return auteurs.save(a);
	}

	Article article(Long auteurId, String status, String lastStatus, Long wpId) {
		Article a = new Article();
		a.setAuteurID(auteurId);
		a.setTitre("Titre " + uid());
		a.setStatus(status);
		a.setLastStatus(lastStatus);
		a.setSousdomaine(SN);
		a.setWordpressID(wpId);
		return articles.save(a);
	}

	Long wpPost(String status) {
		// The id comes back as Integer or Long depending on its size, so Number is widened to
		// Long.
		return ((Number) wordpress(HttpMethod.POST, SN + "/wp-json/wp/v2/posts", Map.of("title", "P " + uid(), "status", status)).get("id")).longValue();
	}

	String wpStatus(Long id) {
		return (String) wordpress(HttpMethod.GET, SN + "/wp-json/wp/v2/posts/" + id, null).get("status");
	}

	Connexion connexion(Date day) {
		Connexion c = new Connexion();
		c.setUsername(uid());
		c.setDateConnexion(day);
		return connexions.save(c);
	}

	@Test
	void job1_sessions_newestFirst_and_logout() throws Exception {
		// The old session is 3 × 86,400,000 ms, that is three days, before now.
		Connexion old = connexion(new Date(System.currentTimeMillis() - 3 * 86400000L)), now = connexion(new Date());
		List<Object> list = col(body(get(A + "connexion")), "id");
		// The new session must be listed, and ahead of the old one: newest first.
		assertThat(list.indexOf(now.getId().intValue())).isNotNegative().isLessThan(list.indexOf(old.getId().intValue()));
		assertThat(send(post(A + "deconnexion").param("idconnexion", "" + now.getId())).getContentAsString(StandardCharsets.UTF_8)).isEqualTo("Déconnexion réussie");
		assertThat(connexions.findById(now.getId()).get().getFinSession()).isNotNull();
		// Logging out one session leaves the other one open.
		assertThat(connexions.findById(old.getId()).get().getFinSession()).isNull();
	}

	@Test
	void job2_articles_forAdmin_withAuthorName() throws Exception {
		Auteur au = auteur("Awa " + uid());
		Map<Long, String> mine = new HashMap<>();
		// Records each visible status so every row can be checked against the status it was saved
		// with.
		for (String s : List.of("Validation en cours", "Validé (en ligne)", "Rejeté")) mine.put(article(au.getId(), s, null, null).getId(), s);
		Long draft = article(au.getId(), "Brouillon", null, null).getId();
		List<Map<String, Object>> list = body(get(A + "articles"));
		Map<Long, Map<String, Object>> byId = list.stream().collect(Collectors.toMap(m -> ((Number) m.get("articleid")).longValue(), m -> m));
		// Drafts must not be shown to the admin.
		assertThat(byId).doesNotContainKey(draft);
		mine.forEach((id, s) -> {
			assertThat(byId.get(id)).containsEntry("status", s).containsEntry("auteurname", au.getName());
		});
	}

	@Test
	void job3_deactivate_thenCronSetsPending() throws Exception {
		// p1 starts published and p2 as a draft on the site.
		Long au = auteur("X").getId(), p1 = wpPost("publish"), p2 = wpPost("draft");
		Article a1 = article(au, "Validé (en ligne)", null, p1), a2 = article(au, "Validation en cours", null, p2);
		send(put(A + "desactiverarticle").param("id", "" + a1.getId()));
		send(ids(put(A + "desactiverarticles"), a2.getId()));
		for (Article a : List.of(a1, a2)) {
			Article r = articles.findById(a.getId()).get();
			assertThat(r.getStatus()).isEqualTo("Rejeté");
			// lastStatus keeps the status from before rejection, which reactivation restores
			// later.
			assertThat(r.getLastStatus()).isEqualTo(a.getStatus());
			assertThat(r.getAdesactiver()).isTrue();
		}
		// The endpoints only set the flag. WordPress changes only when the cron runs.
		assertThat(wpStatus(p1)).isEqualTo("publish");
		admin.DeactivateArticlesInWP();
		assertThat(wpStatus(p1)).isEqualTo("pending");
		assertThat(wpStatus(p2)).isEqualTo("pending");
		// The cron clears the flag once it has moved the post to pending.
		assertThat(articles.findById(a1.getId()).get().getAdesactiver()).isFalse();
	}

	@Test
	void job4_reactivate_cronRestoresWordpressAndLocalStatus() throws Exception {
		Long au = auteur("Y").getId(), p1 = wpPost("pending"), p2 = wpPost("pending");
		// lastStatus decides what is restored: "Validé (en ligne)" becomes publish and "Validation
		// en cours" becomes draft.
		Article a1 = article(au, "Rejeté", "Validé (en ligne)", p1), a2 = article(au, "Rejeté", "Validation en cours", p2);
		send(put(A + "reactiverarticle").param("id", "" + a1.getId()));
		send(ids(put(A + "reactiverarticles"), a2.getId()));
		// the endpoints only flag the article: the cron restores the status once WordPress is updated
		assertThat(articles.findById(a1.getId()).get().getAreactiver()).isTrue();
		admin.ReactivateArticlesInWP();
		assertThat(wpStatus(p1)).isEqualTo("publish");
		assertThat(wpStatus(p2)).isEqualTo("draft");
		Article r1 = articles.findById(a1.getId()).get(), r2 = articles.findById(a2.getId()).get();
		assertThat(r1.getStatus()).isEqualTo("Validé (en ligne)");
		assertThat(r2.getStatus()).isEqualTo("Validation en cours");
		assertThat(r1.getAreactiver()).isFalse();
		assertThat(r2.getAreactiver()).isFalse();
	}

	@Test
	void job5_accounts_create_password_block_reactivate_list() throws Exception {
		String user = uid();
		String req = json.writeValueAsString(Map.of("username", user, "password", "Pass1", "name", "Fatou"));
		Map<String, Object> created = body(post(A + "auteur").contentType(MediaType.APPLICATION_JSON).content(req));
		// A new account starts as "ami", unblocked, with an email built from its username.
		assertThat(created).containsEntry("role", "ami").containsEntry("email", user + "@portail-a.example").containsEntry("bloquer", false);
		Long id = ((Number) created.get("id")).longValue();
		Auteur saved = auteurs.findById(id).get();
		assertThat(bcrypt.matches("Pass1", saved.getPassword())).isTrue();
		// The stored control password and its encrypted form must match each other.
		assertThat(bcrypt.matches(saved.getPasswordcontrole(), saved.getPasswordcontroleEncrypted())).isTrue();
		// Creating the same username again still answers 200, but with an empty body.
		assertThat(send(post(A + "auteur").contentType(MediaType.APPLICATION_JSON).content(req)).getContentAsByteArray()).isEmpty();
		assertThat(col(body(get(A + "auteurs")), "id")).contains(id.intValue());

		send(put(A + "pwdauteur").param("id", "" + id).param("newpwd", "Nouveau2"));
		assertThat(bcrypt.matches("Nouveau2", auteurs.findById(id).get().getPassword())).isTrue();
		send(put(A + "bloquerauteur").param("id", "" + id));
		assertThat(auteurs.findById(id).get().getBloquer()).isTrue();
		send(put(A + "reactiverauteur").param("id", "" + id));
		assertThat(auteurs.findById(id).get().getBloquer()).isFalse();
		Long other = auteur("B").getId();
		// The batch endpoints take a JSON array of ids.
		send(ids(put(A + "bloquerauteurs"), id, other));
		assertThat(auteurs.findAllById(List.of(id, other))).allMatch(Auteur::getBloquer);
		send(ids(put(A + "reactiverauteurs"), id, other));
		assertThat(auteurs.findAllById(List.of(id, other))).noneMatch(Auteur::getBloquer);

		List<Map<String, Object>> pwds = body(get(A + "getAllAuteurPwdDtos"));
		// The listing exposes the plain control password of each account.
		assertThat(pwds).anySatisfy(m -> assertThat(m).containsEntry("username", user).containsEntry("passwordcontrole", saved.getPasswordcontrole()));
	}

	@Test
	void job6_logIntoAccount_jwtAndConnexion() throws Exception {
		Auteur au = auteur("Moussa");
		// The pwd "x" is not the password auteur() set, yet the call is expected to succeed.
		Map<String, Object> r = body(post(A + "SeConnecterAuCompteAuteur").param("username", au.getUsername()).param("pwd", "x"));
		String token = (String) r.get("token");
		assertThat(jwt.validateJwtToken(token)).isTrue();
		assertThat(jwt.getUserNameFromJwtToken(token)).isEqualTo(au.getUsername());
		assertThat(((Map<?, ?>) r.get("auteur")).get("id")).isEqualTo(au.getId().intValue());
		Connexion c = connexions.findById(((Number) r.get("connexionId")).longValue()).get();
		assertThat(c.getUsername()).isEqualTo(au.getUsername());
		// The session row keeps the same token that was returned.
		assertThat(c.getToken()).isEqualTo(token);
		assertThat(c.getResultat()).isEqualTo("Connecté");
	}

	@Test
	void job7_dashboard_and_statistics() throws Exception {
		Long au = auteur("Z").getId();
		Article v = article(au, "Validé (en ligne)", null, null);
		v.setPageViews(42L);
		v.setLink(SN + "/" + uid());
		v = articles.save(v);
		Article d = article(au, "Brouillon", null, null);
		// Reads dateCreation back from the database so its precision matches what the dashboard
		// formats.
		String date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(articles.findById(v.getId()).get().getDateCreation());
		List<Map<String, Object>> dash = body(get(A + "dashboard"));
		// The dashboard has one row per stored article, drafts included, and each row holds only
		// status and date.
		assertThat(dash).hasSize((int) articles.count()).contains(Map.of("status", "Validé (en ligne)", "date", date));
		List<Map<String, Object>> stats = body(get(A + "statistiques"));
		// Only validated articles appear in the statistics.
		assertThat(col(stats, "titrearticle")).contains(v.getTitre()).doesNotContain(d.getTitre());
		String title = v.getTitre(), link = v.getLink();
		assertThat(stats).anySatisfy(m -> assertThat(m).containsEntry("titrearticle", title).containsEntry("pageViews", 42).containsEntry("lienarticle", link));
	}

	@Test
	void job8_bugs_listsFailureRecordedByCron() throws Exception {
		Auteur au = auteur("Bug");
		au.setWordpressID(987654321L); // no such user on sn.newsportal.example: the profile update fails with 404
		au.setEmail(au.getUsername() + "@mail.example");
		au.setAmodifierWP(true);
		auteurs.save(au);
		// Ids stored before the cron runs, so the check finds a row this cron run added.
		Set<Long> before = bugs.findAll().stream().map(Bugs::getId).collect(Collectors.toSet());
		// Called directly, as the scheduler would, to push the flagged profile to WordPress.
		auteurService.UpdateAuteursToWP();
		List<Map<String, Object>> list = body(get(A + "bugs"));
		assertThat(list).anySatisfy(m -> {
			assertThat(before).doesNotContain(((Number) m.get("id")).longValue());
			assertThat(m).containsEntry("contexte", "Cron de modification du profil d'un compte dans Wordpress");
			assertThat((String) m.get("message")).contains("404");
		});
	}

	Recommandation reco(String titre) {
		Recommandation r = new Recommandation();
		r.setTitrearticle(titre);
		r.setLienrecommandation("https://lk.media.example/?p=" + uid());
		return recos.save(r);
	}

	@Test
	@SuppressWarnings("unchecked")
	void job9_recommendations_pagesOf20_newestFirst() throws Exception {
		String prefix = "Reco " + uid() + " ";
		for (int i = 0; i < 21; i++) reco(prefix + i);
		long total = recos.count();
		Map<String, Object> p0 = body(post(A + "recommandations").param("pageNumber", "0"));
		int pages = (int) p0.get("totalPages");
		// totalPages is the ceiling of total/20: 21 rows give (21+19)/20 = 2.
		assertThat(pages).isEqualTo((int) ((total + 19) / 20)).isGreaterThanOrEqualTo(2);
		List<Map<String, Object>> first = (List<Map<String, Object>>) p0.get("recommandations");
		// The 20 newest rows are all from this test's 21, so the first page holds only its prefix.
		assertThat(first).hasSize(20).allSatisfy(m -> assertThat((String) m.get("titrearticle")).startsWith(prefix));
		Map<String, Object> last = body(post(A + "recommandations").param("pageNumber", "" + (pages - 1)));
		// The last page holds the remainder: 21 rows give 21 − 20 × 1 = 1.
		assertThat((List<?>) last.get("recommandations")).hasSize((int) (total - 20L * (pages - 1)));
	}

	@Test
	void rule_contentLength_isUtf8ByteLength() throws Exception {
		auteur("Amélie Sèye " + uid());
		reco("Café été " + uid());
		for (MockHttpServletRequestBuilder req : List.of(get(A + "auteurs"), post(A + "recommandations").param("pageNumber", "0"))) {
			MockHttpServletResponse r = send(req);
			assertThat(r.getContentAsString(StandardCharsets.UTF_8)).contains("é");
			// "é" takes two bytes in UTF-8, so the header must count bytes, not characters.
			assertThat(r.getHeader("Content-Length")).isEqualTo("" + r.getContentAsByteArray().length);
		}
	}
}
