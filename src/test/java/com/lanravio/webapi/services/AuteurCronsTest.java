/*
 * Drives the account jobs of AuteurService against WordPress REST endpoints and the author table.
 * Replication first creates an author's user on SN and then on each other country site, storing
 * each id in the per-country field that siteId reads back. A profile job later pushes name changes
 * to WordPress. Further tests check which authors the replication query picks, the daily control
 * passwords, the CSV import of merged accounts and a profile update on a single country site.
 */
package com.lanravio.webapi.services;

import static org.junit.jupiter.api.Assertions.*;

import com.lanravio.webapi.LesDTOs.CompteWP;
import com.lanravio.webapi.WebapiTest;
import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.FusionCompteWPSpeaky;
import com.lanravio.webapi.enumeration.SubdomainsPaysEnum;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.FusionCompteWPSpeakyRepository;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/** Jobs 17, 18 and 31 of AuteurService (WordPress accounts, control passwords, import) and the replication query. */
class AuteurCronsTest extends WebapiTest {

	/**
	 * This counter is appended to a nanoTime fragment so usernames stay distinct within a run; it
	 * also numbers passwords and last names.
	 */
	private static final AtomicInteger N = new AtomicInteger();
	private static final String SN = "https://sn.newsportal.example";

	@Autowired
	private AuteurService service;
	@Autowired
	private AuteurRepository auteurs;
	@Autowired
	private FusionCompteWPSpeakyRepository fusions;
	@Autowired
	private BCryptPasswordEncoder encoder;

	/**
	 * Saves an author created by phone with the given role, replication flag and SN WordPress id,
	 * which is null when the author is not yet on SN.
	 */
	private Auteur auteur(String role, boolean arepliquer, Long snId) {
		Auteur a = new Auteur();
		a.setUsername("77" + System.nanoTime() % 100000000 + N.incrementAndGet());
		a.setPassword("Secret-" + N.get());
		a.setRole(role);
		a.setCreerpar("téléphone");
		a.setArepliquer(arepliquer);
		a.setWordpressID(snId);
		return auteurs.save(a);
	}

	/** A user of a WordPress stand-in: an empty update answers the user as stored (the stand-in serves no GET by id). */
	private Map<String, Object> wpUser(String site, Long id) {
		return wordpress(HttpMethod.POST, site + "/wp-json/wp/v2/users/" + id, Map.of());
	}

	/**
	 * Reads the author's WordPress id for one country site. The switch expression has no default,
	 * so the compiler requires every enum constant to be covered, and a new country will not
	 * compile until it is added here.
	 */
	private static Long siteId(Auteur a, SubdomainsPaysEnum s) {
		return switch (s) {
			case SN -> a.getWordpressID(); case CA -> a.getCaWordpressID(); case BF -> a.getBfWordpressID();
			case BJ -> a.getBjWordpressID(); case CD -> a.getCdWordpressID(); case CG -> a.getCgWordpressID();
			case CI -> a.getCiWordpressID(); case CM -> a.getCmWordpressID(); case FR -> a.getFrWordpressID();
			case GA -> a.getGaWordpressID(); case GN -> a.getGnWordpressID(); case MG -> a.getMgWordpressID();
			case ML -> a.getMlWordpressID(); case MR -> a.getMrWordpressID(); case NE -> a.getNeWordpressID();
			case TG -> a.getTgWordpressID();
		};
	}

	@Test
	void job17_replicate_accounts_to_sn_then_other_sites_then_update_profile() {
		Auteur a = auteur("contributeur", true, null);

		// SN replication stores the new id and clears arepliquer. It builds the email from the
		// creation date (dd/MM/yyyy) and the username.
		service.RepliquerComptesSnWordpress();
		Auteur sn = auteurs.findById(a.getId()).orElseThrow();
		assertFalse(sn.getArepliquer());
		assertNotNull(sn.getWordpressID());
		Map<String, Object> user = wpUser(SN, sn.getWordpressID());
		assertEquals(a.getUsername(), user.get("username"));
		String date = new SimpleDateFormat("dd/MM/yyyy").format(sn.getDateCreation());
		assertEquals("PL-" + date + "-" + a.getUsername() + "@newsportal.example", user.get("email"));

		// Replication to the other sites keeps the SN id and fills each other country's id with a
		// user of the same username.
		service.RepliquerComptesAutresWordpress();
		Auteur all = auteurs.findById(a.getId()).orElseThrow();
		assertEquals(sn.getWordpressID(), all.getWordpressID());
		for (SubdomainsPaysEnum s : SubdomainsPaysEnum.values()) {
			if (s != SubdomainsPaysEnum.SN) {
				assertNotNull(siteId(all, s), s.name());
				assertEquals(a.getUsername(), wpUser(s.getSubdomain(), siteId(all, s)).get("username"), s.name());
			}
		}

		all.setFirst_name("Awa");
		all.setLast_name("Diop" + N.get());
		all.setName("Awa Diop");
		all.setAmodifierWP(true);
		auteurs.save(all);
		// UpdateAuteursToWP sends the names of authors flagged amodifierWP to WordPress and clears
		// the flag.
		service.UpdateAuteursToWP();
		assertFalse(auteurs.findById(a.getId()).orElseThrow().getAmodifierWP());
		user = wpUser(SN, all.getWordpressID());
		assertEquals("Awa", user.get("first_name"));
		assertEquals(all.getLast_name(), user.get("last_name"));
	}

	@Test
	void rule_replication_query_only_contributors_on_sn_missing_a_site() {
		// This author has ids on each site except TG, so it alone should be selected by the query.
		Auteur missingTg = auteur("contributeur", false, 900001L);
		for (SubdomainsPaysEnum s : SubdomainsPaysEnum.values()) {
			if (s != SubdomainsPaysEnum.SN && s != SubdomainsPaysEnum.TG) {
				// AffecterWPid sets the id on the entity; the test saves it afterwards.
				service.AffecterWPid(s, missingTg, 900001L);
			}
		}
		auteurs.save(missingTg);
		Auteur complete = auteur("contributeur", false, 900002L);
		for (SubdomainsPaysEnum s : SubdomainsPaysEnum.values()) {
			service.AffecterWPid(s, complete, 900002L);
		}
		auteurs.save(complete);
		Auteur ami = auteur("ami", false, 900003L);
		Auteur admin = auteur("admin", false, 900004L);
		Auteur pending = auteur("contributeur", true, 900005L);
		Auteur notOnSn = auteur("contributeur", false, null);

		// Expected selection: contributors not waiting for replication, present on SN and missing
		// at least one other site. Excluded are other roles, pending replication, complete
		// accounts and accounts absent from SN.
		List<Long> found = auteurs.findByArepliquerAndRoleAndWordpressIDIsNotNullAndBjWordpressIDIsNullOrBfWordpressIDIsNullOrCiWordpressIDIsNullOrGnWordpressIDIsNullOrMlWordpressIDIsNullOrNeWordpressIDIsNullOrTgWordpressIDIsNullOrCdWordpressIDIsNullOrCmWordpressIDIsNullOrGaWordpressIDIsNullOrMrWordpressIDIsNullOrCgWordpressIDIsNullOrMgWordpressIDIsNullOrFrWordpressIDIsNullOrCaWordpressIDIsNull(false, "contributeur")
				.stream().map(Auteur::getId).toList();
		assertTrue(found.contains(missingTg.getId()));
		for (Auteur other : List.of(complete, ami, admin, pending, notOnSn)) {
			assertFalse(found.contains(other.getId()), other.getRole());
		}

		// Replication then fills only the missing TG id, and the ami and admin authors get no site
		// ids.
		service.RepliquerComptesAutresWordpress();
		Long tg = auteurs.findById(missingTg.getId()).orElseThrow().getTgWordpressID();
		assertNotNull(tg);
		assertEquals(missingTg.getUsername(), wpUser(SubdomainsPaysEnum.TG.getSubdomain(), tg).get("username"));
		for (Auteur other : List.of(ami, admin)) {
			Auteur after = auteurs.findById(other.getId()).orElseThrow();
			for (SubdomainsPaysEnum s : SubdomainsPaysEnum.values()) {
				if (s != SubdomainsPaysEnum.SN) {
					assertNull(siteId(after, s), other.getRole() + " " + s.name());
				}
			}
		}
	}

	@Test
	void job18_daily_control_passwords_for_every_non_admin() {
		Auteur ami = auteur("ami", false, null);
		ami.setPasswordcontrole("ancien");
		auteurs.save(ami);
		Auteur admin = auteur("admin", false, null);

		// Each non-admin gets a fresh 15-character control password and its BCrypt hash, while the
		// admin's stays null.
		service.genererPasswordControle();

		Auteur after = auteurs.findById(ami.getId()).orElseThrow();
		assertEquals(15, after.getPasswordcontrole().length());
		assertNotEquals("ancien", after.getPasswordcontrole());
		assertTrue(encoder.matches(after.getPasswordcontrole(), after.getPasswordcontroleEncrypted()));
		assertNull(auteurs.findById(admin.getId()).orElseThrow().getPasswordcontrole());
	}

	@Test
	void job31_import_csv_accounts_and_modify_profile_on_one_country_site() throws Exception {
		String u = "fusion" + System.nanoTime();
		Path csv = Path.of("/home/appuser/staging.example/SpringBoot/Fusion_BDD_GLOBAL_WP_DEV_SPEAKY_comptes_traites_ok_08_04_2024.csv");
		// Lines are date;username;type. The same username appears twice and a second username
		// once.
		Files.writeString(csv, "01/02/2024;" + u + ";WP-DEV\n03/02/2024;" + u + ";SPEAKY\n05/02/2024;" + u + "b;SPEAKY\n");
		try {
			service.FusionnerComptesWPDev();
		} finally {
			Files.deleteIfExists(csv);
		}
		List<FusionCompteWPSpeaky> rows = fusions.findAll().stream().filter(f -> f.getUsername().startsWith(u)).toList();
		// Two rows result: a username repeated in the file yields one row, taken from its first
		// line, with the date read as dd/MM/yyyy.
		assertEquals(2, rows.size());
		FusionCompteWPSpeaky first = rows.stream().filter(f -> f.getUsername().equals(u)).findFirst().orElseThrow();
		assertEquals("WP-DEV", first.getTypedecompte());
		assertEquals("01/02/2024", new SimpleDateFormat("dd/MM/yyyy").format(first.getDate()));

		String ci = SubdomainsPaysEnum.CI.getSubdomain();
		Number id = (Number) wordpress(HttpMethod.POST, ci + "/wp-json/wp/v2/users",
				Map.of("username", u, "email", u + "@mail.example", "password", "pw")).get("id");
		Auteur a = new Auteur();
		a.setCiWordpressID(id.longValue());
		CompteWP compte = new CompteWP();
		compte.setFirst_name("Moussa");
		compte.setLast_name("Ba");
		HttpHeaders headers = new HttpHeaders();
		headers.set(HttpHeaders.AUTHORIZATION, WP_AUTH);
		// ModifierCompteWP updates the user whose id the author holds for the given country,
		// sending the entity's body and its WP_AUTH authorization header.
		service.ModifierCompteWP(SubdomainsPaysEnum.CI, a, new HttpEntity<>(compte, headers));
		Map<String, Object> user = wpUser(ci, id.longValue());
		assertEquals("Moussa", user.get("first_name"));
		assertEquals("Ba", user.get("last_name"));
	}
}
