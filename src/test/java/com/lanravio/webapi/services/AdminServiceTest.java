/*
 * Tests the account-deletion sequence of AdminService against live WordPress REST endpoints and
 * the repositories. deleteCompte flags an author and records a CompteASupprimer row.
 * SupprimerAuteurWP removes the author's WordPress users site by site and writes a status for each
 * site. SupprimerAuteursSpeakyfree then removes the local author and its linked rows. Each step
 * reads the state the previous one left, so the calls must run in that order.
 */
package com.lanravio.webapi.services;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.lanravio.webapi.WebapiTest;
import com.lanravio.webapi.entities.*;
import com.lanravio.webapi.repositories.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.HttpClientErrorException;

class AdminServiceTest extends WebapiTest {
	/**
	 * Status texts the deletion jobs write into the per-site fields of CompteASupprimer. NOT_THERE
	 * is used when the author has no id for that site or WordPress answers 404. DELETED is used
	 * after a successful removal.
	 */
	static final String NOT_THERE = "le compte n'existe pas", DELETED = "compte supprimé";
	@Autowired AdminService admin;
	@Autowired AuteurRepository auteurs;
	@Autowired ArticleRepository articles;
	@Autowired ConnexionRepository connexions;
	@Autowired RecommandationRepository recos;
	@Autowired CompteASupprimerRepository comptes;

	static String uid() { return String.valueOf(System.nanoTime()); }

	Auteur auteur(String role) {
		Auteur a = new Auteur();
		a.setUsername(uid());
		a.setRole(role);
		return auteurs.save(a);
	}

	/**
	 * Creates a real user on the given site through the REST API and returns the numeric id
	 * WordPress assigned, so the deletion job has a user to remove.
	 */
	Long wpUser(String site) {
		String u = "del" + uid();
		Map<String, Object> r = wordpress(HttpMethod.POST, site + "/wp-json/wp/v2/users", Map.of("username", u, "email", u + "@mail.example", "password", "pw"));
		return ((Number) r.get("id")).longValue();
	}

	@Test
	void job19_accountDeletion_wordpressUsersThenLocalRows() throws Exception {
		// replicated on sn.newsportal.example, deleted through sn.portail-a.example: one site
		String sn = "https://sn.newsportal.example", ci = "https://ci.portail-b.example";
		Long snUser = wpUser(sn), ciUser = wpUser(ci);
		Auteur a = auteur("ami");
		a.setWordpressID(snUser);
		a.setCiWordpressID(ciUser);
		Long id = auteurs.save(a).getId();
		Connexion c = new Connexion();
		c.setUsername(a.getUsername());
		c.setDateConnexion(new Date());
		Long cx = connexions.save(c).getId();
		Recommandation r = new Recommandation();
		r.setAuteurid(id);
		r.setLienrecommandation("https://lk.media.example/?p=" + id);
		Long reco = recos.save(r).getId();

		// Marks the author for deletion and blocks it. The role is copied into the
		// CompteASupprimer row, so it outlives the author row.
		admin.deleteCompte(id);
		Auteur flagged = auteurs.findById(id).get();
		assertThat(flagged.getAsupprimer()).isTrue();
		assertThat(flagged.getBloquer()).isTrue();
		CompteASupprimer compte = comptes.findByCompteID(id);
		assertThat(compte.getAsupprimer()).isTrue();
		assertThat(compte.getRole()).isEqualTo("ami");

		admin.SupprimerAuteurWP();
		compte = comptes.findByCompteID(id);
		assertThat(compte.getStatusSNwordpress()).isEqualTo(DELETED);
		assertThat(compte.getStatusCIwordpress()).isEqualTo(DELETED);
		// Deleting the same users again must answer 404, which proves the job removed them rather
		// than only recording a status.
		for (String url : new String[] {sn + "/wp-json/wp/v2/users/" + snUser + "?force=true&reassign=false", ci + "/wp-json/wp/v2/users/" + ciUser + "?force=true&reassign=false"})
			assertThatThrownBy(() -> wordpress(HttpMethod.DELETE, url, null)).isInstanceOf(HttpClientErrorException.NotFound.class);
		// The WordPress phase leaves the local rows in place; they go only in the purge step.
		assertThat(auteurs.existsById(id)).isTrue();

		// The purge removes connections matched by username and recommendations matched by author
		// id. It clears asupprimer on the CompteASupprimer row, which can still be found
		// afterwards.
		admin.SupprimerAuteursSpeakyfree();
		assertThat(auteurs.existsById(id)).isFalse();
		assertThat(connexions.existsById(cx)).isFalse();
		assertThat(recos.existsById(reco)).isFalse();
		assertThat(comptes.findByCompteID(id).getAsupprimer()).isFalse();
	}

	@Test
	void rule_purge_defaultStatuses_accountWithoutWordpressIds() throws Exception {
		Auteur a = auteur("contributeur");
		Long id = a.getId();
		// The article stores only the bare file name, and the purge finds the image under the
		// uploads folder by that name.
		Path image = Path.of("/home/webuser/app.site.example/Uploads/purge-" + uid() + ".jpg");
		Files.write(image, new byte[] {1});
		Article art = new Article();
		art.setAuteurID(id);
		art.setStatus("Brouillon");
		art.setImage(image.getFileName().toString());
		Long artId = articles.save(art).getId();

		admin.deleteCompte(id);
		admin.deleteCompte(id); // asked twice: still one row (findByCompteID would fail on two)
		CompteASupprimer compte = comptes.findByCompteID(id);
		// With no WordPress ids set, the statuses already hold NOT_THERE right after deleteCompte,
		// before any WordPress call.
		assertThat(compte.getStatusSNwordpress()).isEqualTo(NOT_THERE);
		assertThat(compte.getStatusCMwordpress()).isEqualTo(NOT_THERE);
		// a user already gone from its site (WordPress answers 404) after an earlier server error
		a = auteurs.findById(id).get();
		a.setCiWordpressID(987654321L);
		auteurs.save(a);
		// An earlier failure status does not block a retry: the job calls WordPress again and
		// stores a 404 as NOT_THERE.
		compte.setStatusCIwordpress("erreur interne du serveur WP");
		comptes.save(compte);
		admin.SupprimerAuteurWP();
		assertThat(comptes.findByCompteID(id).getStatusCIwordpress()).isEqualTo(NOT_THERE);
		admin.SupprimerAuteursSpeakyfree();
		assertThat(auteurs.existsById(id)).isFalse();
		assertThat(articles.existsById(artId)).isFalse();
		assertThat(image).doesNotExist();
		assertThat(comptes.findByCompteID(id).getAsupprimer()).isFalse();
	}

	/**
	 * A rejected article whose lastStatus is also "Rejeté" is flagged for reactivation. The job
	 * clears areactiver but leaves both the post's pending status and the local status unchanged.
	 */
	@Test
	void rule_reactivationCron_otherLastStatus_keepsWordpressStatus() {
		// lastStatus "Validation en cours" -> draft and "Validé (en ligne)" -> publish: AdminControllerTest.job4
		String site = "https://sn.newsportal.example";
		Long post = ((Number) wordpress(HttpMethod.POST, site + "/wp-json/wp/v2/posts", Map.of("title", "R " + uid(), "status", "pending")).get("id")).longValue();
		Article art = new Article();
		art.setAuteurID(auteur("contributeur").getId());
		art.setSousdomaine(site);
		art.setWordpressID(post);
		art.setStatus("Rejeté");
		art.setLastStatus("Rejeté");
		art.setAreactiver(true);
		Long id = articles.save(art).getId();
		admin.ReactivateArticlesInWP();
		assertThat(wordpress(HttpMethod.GET, site + "/wp-json/wp/v2/posts/" + post, null)).containsEntry("status", "pending");
		Article r = articles.findById(id).get();
		assertThat(r.getStatus()).isEqualTo("Rejeté");
		assertThat(r.getAreactiver()).isFalse();
	}
}
