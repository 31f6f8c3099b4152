/*
 * Exercises ArticleService against WordPress REST endpoints, the article tables and the upload
 * folders on disk. The publishing and validation jobs push local articles to WordPress as drafts,
 * then read each post's status back to set the local status, award points and log an SMS. The
 * import jobs copy published posts, with a sized image saved locally, into ArticlePublierWordpress
 * rows. The write and read tests add, modify and delete articles with their image, thumbnail,
 * video and audio files. They also check that the JSON responses they read carry a Content-Length
 * equal to their UTF-8 byte count.
 */
package com.lanravio.webapi.services;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanravio.webapi.WebapiTest;
import com.lanravio.webapi.entities.Article;
import com.lanravio.webapi.entities.ArticlePublierWordpress;
import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.PointsContributeur;
import com.lanravio.webapi.repositories.ArticlePublierWordpressRepository;
import com.lanravio.webapi.repositories.ArticleRepository;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.PointsContributeurRepository;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.multipart.MultipartFile;

class ArticleServiceTest extends WebapiTest {

	/**
	 * Posts on CI earn points like SN ones but trigger no SMS; NEWS is read only by the two-month
	 * import.
	 */
	static final String SN = "https://sn.newsportal.example", CI = "https://ci.portail-b.example", NEWS = "https://sn.news-site.example";
	/**
	 * Full-size uploads and their thumbnails. Other images keep the same file name in both
	 * folders, and thumbnails fit within 82 by 82 pixels.
	 */
	static final Path UP = Path.of("/home/webuser/app.site.example/Uploads"), UP82 = Path.of("/home/webuser/app.site.example/Uploads82");
	/**
	 * The seed is the start time multiplied by 100, so a later run starts above earlier values,
	 * and incrementAndGet hands each use a distinct number for usernames, titles, author ids and
	 * file names. At current clock values the product stays well inside a long.
	 */
	static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() * 100);

	@Autowired ArticleService service;
	@Autowired ArticleRepository articles;
	@Autowired AuteurRepository auteurs;
	@Autowired PointsContributeurRepository points;
	@Autowired ArticlePublierWordpressRepository publies;
	@Autowired ObjectMapper json;

	@Test
	void job15_publierArticles_draft_with_media_on_site() throws Exception {
		long n = SEQ.incrementAndGet();
		Auteur au = new Auteur();
		au.setUsername("pub" + n);
		au.setWordpressID(4242L);
		au = auteurs.save(au);
		byte[] img = jpeg(60, 40, Color.RED);
		Files.write(UP.resolve("pub-" + n + ".jpeg"), img);
		Files.write(UP.resolve("pub-" + n + "-b.jpeg"), jpeg(40, 40, Color.BLUE));
		Files.write(UP.resolve("pub-" + n + ".mp4"), new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p'});
		// The article awaits validation and has no WordPress id yet; the job stores the created
		// post's id back on the row.
		Article a = article(au.getId(), "Publication " + n, "Validation en cours", SN, null);
		a.setCategorie("Art & Culture");
		a.setImage("pub-" + n + ".jpeg");
		// Other images are a list of upload file names, each followed by a slash.
		a.setAutresImages("pub-" + n + "-b.jpeg/");
		a.setVideo("pub-" + n + ".mp4");
		a = articles.save(a);

		// Expected result: a draft post, with "Art & Culture" mapped to category 7, the author's
		// WordPress id 4242 as author, and three media attached to the post.
		service.PublierArticles();

		Long wp = articles.findById(a.getId()).get().getWordpressID();
		assertNotNull(wp);
		Map<?, ?> post = restTemplate.getForObject(SN + "/wp-json/wp/v2/posts/" + wp, Map.class);
		assertEquals("draft", post.get("status"));
		assertEquals("Publication " + n, ((Map<?, ?>) post.get("title")).get("rendered"));
		assertEquals(List.of(7), post.get("categories"));
		assertEquals(4242, post.get("author"));
		List<Map<String, Object>> media = restTemplate.getForObject(SN + "/wp-json/wp/v2/media?per_page=100&parent=" + wp, List.class);
		// Media are looked up by parent post and their MIME types sorted, so upload order does not
		// matter.
		assertEquals(List.of("image/jpeg", "image/jpeg", "video/mp4"), media.stream().map(m -> m.get("mime_type")).sorted().toList());
		// The featured media must be the main image, compared byte for byte with the file on disk.
		Map<String, Object> featured = media.stream().filter(m -> m.get("id").equals(post.get("featured_media"))).findFirst().get();
		assertArrayEquals(img, restTemplate.getForObject((String) featured.get("source_url"), byte[].class));
	}

	@Test
	void job16_verifValidation_publish_points_sms() throws Exception {
		long n = SEQ.incrementAndGet();
		// The username doubles as the phone number the SMS is sent to, and "Madame" becomes "Mme"
		// in the greeting.
		Auteur au = auteur("77" + n, "Madame", "Diop" + n);
		Map<String, Object> p = wpPost(SN, "Validation " + n + " - Dakar", "publish");
		Article a = article(au.getId(), "Titre local", "Validation en cours", SN, id(p));

		// A published post moves the article to "Validé (en ligne)" and keeps the earlier status
		// in lastStatus. It copies the link and title from WordPress over the local ones, sets the
		// publication date, marks the SMS sent and gives the author one point for the link.
		service.VerifValidation();

		a = articles.findById(a.getId()).get();
		String link = (String) p.get("link");
		assertEquals("Validé (en ligne)", a.getStatus());
		assertEquals("Validation en cours", a.getLastStatus());
		assertEquals(link, a.getLink());
		assertEquals("Validation " + n + " - Dakar", a.getTitre());
		assertNotNull(a.getDatepublication());
		assertTrue(a.getSmsenvoyer());
		List<PointsContributeur> pts = pointsFor(link);
		assertEquals(1, pts.size());
		assertEquals(au.getId(), pts.get(0).getContributeurid());
		assertEquals(1L, (long) pts.get(0).getPoints());
		String log = standinLog();
		assertTrue(log.contains(" to 77" + n + " =====\n"));
		assertTrue(log.contains("Mme Diop" + n + ", votre article a été mis en ligne avec succès.\n" + link + "\n"));
	}

	@Test
	void verifValidation_status_mapping_sms_and_points_once_per_link() throws Exception {
		long n = SEQ.incrementAndGet();
		Long au = auteur("78" + n, "Monsieur", "Fall" + n).getId();
		Map<String, Object> pub = wpPost(SN, "Regle " + n, "publish"), ci = wpPost(CI, "Abidjan " + n, "publish");
		Article aPub = article(au, "t", "Validation en cours", SN, id(pub));
		Article aPend = article(au, "t", "Validé (en ligne)", SN, id(wpPost(SN, "Attente " + n, "pending")));
		Article aRej = article(au, "t", "Rejeté", SN, id(wpPost(SN, "Brouillon " + n, "draft")));
		Article aCi = article(au, "t", "Validation en cours", CI, id(ci));
		Article aOff = article(au, "t", "Validation en cours", SN, id(wpPost(SN, "Off " + n, "publish")));
		aOff.setAdesactiver(true);
		articles.save(aOff);
		Article aTrash = article(au, "t", "Validé (en ligne)", SN, id(wpPost(SN, "Corbeille " + n, "publish")));
		// A DELETE without force moves the post to the trash instead of removing it, which is the
		// case aTrash checks.
		assertEquals("trash", wordpress(HttpMethod.DELETE, SN + "/wp-json/wp/v2/posts/" + aTrash.getWordpressID(), null).get("status"));

		// The expected status mapping: publish gives "Validé (en ligne)", draft gives "Validation
		// en cours" and trash gives "Rejeté", while pending changes nothing. A row with
		// adesactiver set is skipped whatever its post says. lastStatus receives the status held
		// before a change.
		service.VerifValidation();

		assertEquals("Validé (en ligne)", reload(aPend).getStatus()); // pending: not handled, unchanged
		assertNull(reload(aPend).getLastStatus());
		assertEquals("Validation en cours", reload(aRej).getStatus()); // draft
		assertEquals("Rejeté", reload(aRej).getLastStatus());
		assertEquals("Validation en cours", reload(aOff).getStatus()); // to deactivate: skipped
		assertEquals("Rejeté", reload(aTrash).getStatus()); // trash
		assertEquals("Validé (en ligne)", reload(aTrash).getLastStatus());
		Article c = reload(aCi); // other country: points, no SMS
		assertEquals("Validé (en ligne)", c.getStatus());
		assertFalse(c.getSmsenvoyer());
		assertEquals(1, pointsFor((String) ci.get("link")).size());
		assertFalse(standinLog().contains((String) ci.get("link")));

		String link = (String) pub.get("link");
		String url = SN + "/wp-json/wp/v2/posts/" + id(pub);
		// Sending the post back to draft and publishing it again must not award a second point or
		// send a second SMS for the same link.
		wordpress(HttpMethod.POST, url, Map.of("status", "draft"));
		service.VerifValidation();
		assertEquals("Validation en cours", reload(aPub).getStatus());
		assertEquals("Validé (en ligne)", reload(aPub).getLastStatus());
		wordpress(HttpMethod.POST, url, Map.of("status", "publish"));
		service.VerifValidation();
		assertEquals("Validé (en ligne)", reload(aPub).getStatus());
		assertEquals(1, pointsFor(link).size());
		// Splitting with limit -1 keeps trailing empty pieces, so the piece count is occurrences
		// plus one. Two pieces means the link appears exactly once in the log.
		assertEquals(2, standinLog().split(java.util.regex.Pattern.quote(link), -1).length, "one SMS for the link");
	}

	@Test
	void job20_import_published_posts_with_category_and_image() throws Exception {
		long n = SEQ.incrementAndGet();
		byte[] img = jpeg(70, 50, Color.GREEN);
		LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		// Overriding getFilename makes Spring send the bytes as a named file part; the expected
		// image URLs below show WordPress building the media name from it.
		form.add("file", new ByteArrayResource(img) {
			@Override
			public String getFilename() {
				return "imp-" + n + ".jpg";
			}
		});
		long media = id(wordpress(HttpMethod.POST, SN + "/wp-json/wp/v2/media", form));
		Map<String, Object> p1 = wordpress(HttpMethod.POST, SN + "/wp-json/wp/v2/posts",
				Map.of("title", "L'import " + n + " - soirée", "status", "publish", "categories", List.of(8), "featured_media", media));
		byte[] pngImg = png(70, 50);
		LinkedMultiValueMap<String, Object> pngForm = new LinkedMultiValueMap<>();
		pngForm.add("file", new ByteArrayResource(pngImg) {
			@Override
			public String getFilename() {
				return "imp-" + n + ".png";
			}
		});
		Map<String, Object> p3 = wordpress(HttpMethod.POST, SN + "/wp-json/wp/v2/posts", Map.of("title", "Png " + n, "status", "publish",
				"categories", List.of(8), "featured_media", id(wordpress(HttpMethod.POST, SN + "/wp-json/wp/v2/media", pngForm))));

		// Running the job twice shows that the hourly import adds one row per post, not one per
		// run.
		service.getArticlesPubliesderniereheure();
		service.getArticlesPubliesderniereheure();

		List<ArticlePublierWordpress> rows = importedFor(id(p1));
		assertEquals(1, rows.size());
		ArticlePublierWordpress r = rows.get(0);
		assertEquals("L'import " + n + " - soirée", r.getTitle());
		assertEquals(p1.get("link"), r.getLink());
		// Category 8 maps to "Soirée & évènement"; on NEWS, category 3 maps to "Sport".
		assertEquals("Soirée & évènement", r.getCategorie());
		assertEquals(media, (long) r.getImageid());
		// The stored URL and local name are those of the 350x196 size, and the local copy holds
		// the same bytes as the uploaded file.
		assertEquals(SN + "/wp-content/uploads/imp-" + n + "-350x196.jpg", r.getImageUrl());
		assertEquals("imp-" + n + "-350x196.jpg", r.getImagelocal());
		assertArrayEquals(img, Files.readAllBytes(Path.of("/home/webuser/app.site.example/ImagesArticlespublies", r.getImagelocal())));
		// The stored date must lie within ten minutes (600,000 ms) of now.
		assertTrue(Math.abs(r.getDate().getTime() - System.currentTimeMillis()) < 600_000);
		assertEquals(SN + "/wp-content/uploads/imp-" + n + "-350x196.png", importedFor(id(p3)).get(0).getImageUrl()); // a PNG's size stays .png
		assertArrayEquals(pngImg, Files.readAllBytes(Path.of("/home/webuser/app.site.example/ImagesArticlespublies", "imp-" + n + "-350x196.png")));

		Map<String, Object> p2 = wordpress(HttpMethod.POST, NEWS + "/wp-json/wp/v2/posts",
				Map.of("title", "Archive " + n, "status", "publish", "categories", List.of(3), "featured_media", media));
		// The two-month import does not deduplicate against the hourly one: it adds a second row
		// for p3 next to the hourly job's row.
		service.getArticlesPublies2derniersmois();
		// Rows are also matched on link, since filtering by WordPress id alone may pick up posts
		// from other sites that share the id.
		ArticlePublierWordpress r2 = importedFor(id(p2)).stream().filter(a -> a.getLink().equals(p2.get("link"))).findFirst().get();
		assertEquals("Archive " + n, r2.getTitle());
		assertEquals("Sport", r2.getCategorie());
		assertEquals("imp-" + n + "-350x196.jpg", r2.getImagelocal());
		assertEquals(2, importedFor(id(p3)).stream().filter(a -> ("imp-" + n + "-350x196.png").equals(a.getImagelocal())).count());
	}

	@Test
	void job32_writing_add_modify_status_delete() throws Exception {
		long aid = SEQ.incrementAndGet();
		byte[] img1 = jpeg(200, 150, Color.RED), img2 = jpeg(120, 90, Color.BLUE), img3 = jpeg(90, 60, Color.GREEN);
		byte[] mp4 = {0, 0, 0, 8, 'f', 't', 'y', 'p'}, mp3 = {'I', 'D', '3', 3, 0};
		// Form fields as the JSON string the add and modify calls take. The unique author id keeps
		// getAllByActeurID limited to this test's rows.
		Map<String, Object> base = new HashMap<>(Map.of("auteurID", aid, "titre", "Écrit " + aid, "contenu", "Contenu é",
				"status", "Brouillon", "sousdomaine", SN, "categorie", "Sport"));
		byte[] png1 = png(200, 150), png2 = png(120, 90);
		// AddArticle keeps the .png extension of the main image and saves one other image and a
		// video. A new row starts with zero page views and adesactiver false.
		Article a = service.AddArticle(pngFile(png1), Optional.of(new MultipartFile[] {pngFile(png2)}),
				Optional.of(new MockMultipartFile("av", "v.mp4", "video/mp4", mp4)), json.writeValueAsString(base));
		a = articles.findById(a.getId()).get();
		assertEquals(0L, (long) a.getPageViews());
		assertFalse(a.getAdesactiver());
		assertTrue(a.getImage().endsWith(".png"));
		assertArrayEquals(png1, Files.readAllBytes(UP.resolve(a.getImage())));
		// The main image's thumbnail name is held in image82, while an other image uses one name
		// in both folders.
		BufferedImage thumb = ImageIO.read(UP82.resolve(a.getImage82()).toFile());
		assertTrue(thumb.getWidth() <= 82 && thumb.getHeight() <= 82);
		String other = a.getAutresImages().replace("/", "");
		assertArrayEquals(png2, Files.readAllBytes(UP.resolve(other)));
		assertNotNull(ImageIO.read(UP82.resolve(other).toFile()));
		assertEquals(1, checked(service.getAllByActeurID(aid)).size());
		assertArrayEquals(mp4, Files.readAllBytes(UP.resolve(a.getVideo())));

		// AddVideo given an audio file fills the audio field and leaves image null, which
		// getArticleByID returns as JSON null.
		Article v = service.AddVideo(new MockMultipartFile("av", "a.mp3", "audio/mpeg", mp3), json.writeValueAsString(base));
		assertArrayEquals(mp3, Files.readAllBytes(UP.resolve(articles.findById(v.getId()).get().getAudio())));
		assertTrue(checked(service.getArticleByID(v.getId())).get("article").get("image").isNull());
		service.deleteArticle(v.getId());
		assertFalse(articles.existsById(v.getId()) || Files.exists(UP.resolve(v.getAudio())));

		// Without the pause, the replacement image could get the old name, and the check that the
		// old file was deleted would find the new one instead.
		Thread.sleep(1100); // file names carry the second
		base.put("id", a.getId());
		base.put("titre", "Modifié " + aid);
		// Replacing the main image through ModifierArticle deletes the previous main image file.
		service.ModifierArticle(Optional.of(jpegFile(img3)), Optional.empty(), Optional.empty(), json.writeValueAsString(base));
		Article m = articles.findById(a.getId()).get();
		assertEquals("Modifié " + aid, m.getTitre());
		assertFalse(Files.exists(UP.resolve(a.getImage())));
		assertArrayEquals(img3, Files.readAllBytes(UP.resolve(m.getImage())));

		// A video value of "asupprimer" makes ModifyArticle clear the video field and delete its
		// file. The other image arrives as a base64 data URL, and the previous other image is
		// deleted along with its thumbnail.
		base.putAll(Map.of("sousdomaine", CI, "autresImages", "x", "video", "asupprimer"));
		String b64 = "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(img2);
		service.ModifyArticle(Optional.empty(), Optional.of(b64), Optional.empty(), json.writeValueAsString(base));
		m = articles.findById(a.getId()).get();
		assertEquals(CI, m.getSousdomaine());
		assertFalse(Files.exists(UP.resolve(other)) || Files.exists(UP82.resolve(other)));
		String other2 = m.getAutresImages().replace("/", "");
		assertArrayEquals(img2, Files.readAllBytes(UP.resolve(other2)));
		assertTrue(Files.exists(UP82.resolve(other2)));
		assertNull(m.getVideo());
		assertFalse(Files.exists(UP.resolve(a.getVideo())));

		// UpdateStatus returns the saved article with the new status, and the row holds it too.
		assertEquals("Rejeté", service.UpdateStatus(a.getId(), "Rejeté").getStatus());
		assertEquals("Rejeté", articles.findById(a.getId()).get().getStatus());

		// deleteArticle removes the main image, the other images and their thumbnails together
		// with the row.
		service.deleteArticle(a.getId());
		assertFalse(articles.existsById(a.getId()));
		assertFalse(Files.exists(UP.resolve(m.getImage())) || Files.exists(UP.resolve(other2)) || Files.exists(UP82.resolve(other2)));

		base.remove("id");
		// A fresh author id keeps the batch-delete check apart from the rows above.
		base.put("auteurID", SEQ.incrementAndGet());
		Article b = service.AddArticle(jpegFile(img1), Optional.empty(), Optional.empty(), json.writeValueAsString(base));
		Article w = service.AddVideo(new MockMultipartFile("av", "w.mp4", "video/mp4", mp4), json.writeValueAsString(base));
		// deleteArticles removes each listed row together with its files.
		service.deleteArticles(List.of(b.getId(), w.getId()));
		assertFalse(articles.existsById(b.getId()) || articles.existsById(w.getId()));
		assertFalse(Files.exists(UP.resolve(b.getImage())) || Files.exists(UP.resolve(w.getVideo())));
	}

	@Test
	void job33_reading_bodies_and_content_length() throws Exception {
		long aid = SEQ.incrementAndGet();
		String k = "rd-" + aid;
		byte[] img = jpeg(50, 50, Color.RED), small = jpeg(20, 20, Color.BLUE), other = jpeg(30, 30, Color.GREEN);
		byte[] vid = {0, 0, 0, 8, 'f', 't', 'y', 'p'}, aud = {'I', 'D', '3', 3, 0};
		// Files are written by hand under the names the rows point to, so each read has known
		// bytes to compare.
		Files.write(UP.resolve(k + ".jpeg"), img);
		// The thumbnail differs from the main image, so the listing check can tell which file was
		// read.
		Files.write(UP82.resolve(k + ".jpeg"), small);
		Files.write(UP.resolve(k + "-o.jpeg"), other);
		Files.write(UP.resolve(k + ".mp4"), vid);
		Files.write(UP.resolve(k + ".mp3"), aud);
		Article br = article(aid, "Élève à Thiès — brouillon", "Brouillon", SN, -1L);
		br.setImage(k + ".jpeg");
		br.setImage82(k + ".jpeg");
		br.setAutresImages(k + "-o.jpeg/");
		articles.save(br);
		Article rj = article(aid, "Rejeté à Saint-Louis", "Rejeté", SN, -1L);
		Article va = article(aid, "Validé à Ziguinchor", "Validé (en ligne)", SN, -1L);
		Article vc = article(aid, "En cours à Kaolack", "Validation en cours", SN, -1L);
		String b = Base64.getEncoder().encodeToString(img), o = Base64.getEncoder().encodeToString(other);

		assertTrue(service.getAllArticles().stream().map(Article::getId).toList().containsAll(List.of(br.getId(), rj.getId(), va.getId(), vc.getId())));
		// Listing by author returns image82 as the base64 of the thumbnail file, not of the main
		// image.
		JsonNode all = checked(service.getAllByActeurID(aid));
		assertEquals(4, all.size());
		for (JsonNode x : all)
			if (x.get("id").asLong() == br.getId())
				assertEquals(Base64.getEncoder().encodeToString(small), x.get("image82").asText());
		// The status listing blanks contenu in the response, while the stored content keeps its
		// accents.
		JsonNode st = checked(service.getAllByActeurIDAndStatus(aid, "Brouillon"));
		assertEquals(1, st.size());
		assertEquals("Élève à Thiès — brouillon", st.get(0).get("titre").asText());
		assertEquals("", st.get(0).get("contenu").asText());
		assertEquals("Contenu accentué éèàç", articles.findById(br.getId()).get().getContenu());
		assertEquals((long) br.getId(), checked(service.getArticlesBrouillonsByAuteurId(aid)).get(0).get("id").asLong());
		assertEquals((long) rj.getId(), checked(service.getArticlesRejetesByAuteurId(aid)).get(0).get("id").asLong());
		assertEquals((long) va.getId(), checked(service.getArticlesValidesByAuteurId(aid)).get(0).get("id").asLong());
		assertEquals((long) vc.getId(), checked(service.getArticlesValidationencoursByAuteurId(aid)).get(0).get("id").asLong());

		// A single read returns the full content, the main image as base64 and the other images
		// under "autresimags"; an unknown id gives null instead of a response.
		JsonNode one = checked(service.getArticleByID(br.getId()));
		assertEquals(b, one.get("article").get("image").asText());
		assertEquals("Contenu accentué éèàç", one.get("article").get("contenu").asText());
		assertEquals(o, one.get("autresimags").get(0).asText());
		assertNull(service.getArticleByID(-1L));
		// getvideo and getaudio return the base64 of the named upload file.
		assertEquals(Base64.getEncoder().encodeToString(vid), service.getvideo(k + ".mp4"));
		assertEquals(Base64.getEncoder().encodeToString(aud), service.getaudio(k + ".mp3"));
		assertEquals(List.of(o), service.getAutresimagesbyArticle(br.getId()));
	}

	/** The body as the HTTP layer writes it (UTF-8); its byte count must be the Content-Length the call set. */
	private JsonNode checked(ResponseEntity<?> r) throws Exception {
		byte[] body = json.writeValueAsBytes(r.getBody());
		// getContentLength gives -1 when the header is absent, so a response without it fails
		// here.
		assertEquals(body.length, r.getHeaders().getContentLength());
		return json.readTree(body);
	}

	/**
	 * Saves a row with fixed accented content and category "Sport"; the reading test compares that
	 * content to check the accents survive.
	 */
	private Article article(Long auteur, String titre, String status, String site, Long wp) {
		Article a = new Article();
		a.setAuteurID(auteur);
		a.setTitre(titre);
		a.setStatus(status);
		a.setSousdomaine(site);
		a.setWordpressID(wp);
		a.setContenu("Contenu accentué éèàç");
		a.setCategorie("Sport");
		return articles.save(a);
	}

	/**
	 * The username holds the phone number the SMS jobs send to.
	 */
	private Auteur auteur(String phone, String civilite, String nom) {
		Auteur au = new Auteur();
		au.setUsername(phone);
		au.setCivilite(civilite);
		au.setLast_name(nom);
		return auteurs.save(au);
	}

	/**
	 * Creates a post in category 3 with the given status and returns WordPress's JSON answer,
	 * including its id and link.
	 */
	private Map<String, Object> wpPost(String site, String title, String status) {
		return wordpress(HttpMethod.POST, site + "/wp-json/wp/v2/posts", Map.of("title", title, "content", "c", "status", status, "categories", List.of(3)));
	}

	private Article reload(Article a) {
		return articles.findById(a.getId()).get();
	}

	/**
	 * Scans every points row in memory and keeps those for the link.
	 */
	private List<PointsContributeur> pointsFor(String link) {
		return points.findAll().stream().filter(p -> link.equals(p.getLien())).toList();
	}

	private List<ArticlePublierWordpress> importedFor(long id) {
		return publies.findAll().stream().filter(r -> r.getIdarticle() == id).toList();
	}

	private static long id(Map<String, Object> wp) {
		return ((Number) wp.get("id")).longValue();
	}

	private static MockMultipartFile jpegFile(byte[] bytes) {
		return new MockMultipartFile("file", "photo.jpg", "image/jpeg", bytes);
	}

	private static MockMultipartFile pngFile(byte[] bytes) {
		return new MockMultipartFile("file", "photo.png", "image/png", bytes);
	}

	/**
	 * The JPEG writer takes no alpha channel, so JPEGs are drawn on an RGB image.
	 */
	private static byte[] jpeg(int w, int h, Color c) throws Exception {
		return image(w, h, c, BufferedImage.TYPE_INT_RGB, "jpg");
	}

	/** A half-transparent PNG. */
	private static byte[] png(int w, int h) throws Exception {
		return image(w, h, new Color(0, 128, 255, 128), BufferedImage.TYPE_INT_ARGB, "png");
	}

	/**
	 * Fills the whole image with one colour and encodes it with ImageIO in the named format ("jpg"
	 * or "png") into a byte array.
	 */
	private static byte[] image(int w, int h, Color c, int type, String format) throws Exception {
		BufferedImage i = new BufferedImage(w, h, type);
		var g = i.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(i, format, out);
		return out.toByteArray();
	}
}
