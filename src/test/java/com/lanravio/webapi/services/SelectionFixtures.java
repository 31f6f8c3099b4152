/*
 * Base class for the selection and sending tests. It creates friends reachable either by WhatsApp
 * or by email, creates unsent recommendations for a given slot, and asserts on a friend's rows.
 * friend() must run before reco(), because reco reads the saved friend's id, first name and
 * channel. The caller's n drives usernames, numbers and addresses, so each test's friends are
 * distinct.
 */
package com.lanravio.webapi.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lanravio.webapi.WebapiTest;
import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.Recommandation;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.RecommandationRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

/** Friends and recommendations shared by the selection and sending tests of C (newsportal) and R (media). */
abstract class SelectionFixtures extends WebapiTest {

	@Autowired
	protected AuteurRepository auteurs;
	@Autowired
	protected RecommandationRepository recos;

	/**
	 * With whatsapp, the friend is created by phone, with a WhatsApp number and WhatsApp messages
	 * on. Otherwise the friend is created by email, with a phone, an email and mail messages on.
	 * For n = 12345678901, the WhatsApp number is "221345678901" (n mod 1e9) and the phone is
	 * "775678901" (n mod 1e7).
	 */
	protected Auteur friend(long n, String interest, boolean whatsapp) {
		Auteur a = new Auteur();
		a.setUsername("crontests" + n);
		a.setFirst_name("Ami" + n);
		a.setRole("ami");
		// A mutable copy, so the saved entity can change its interests.
		a.setCentresdinterets(new ArrayList<>(List.of(interest)));
		if (whatsapp) {
			a.setCreerpar("téléphone");
			a.setNumwhatsapp("221" + n % 1_000_000_000L);
			a.setMessagesWhatsapp(true);
		} else {
			a.setCreerpar("email");
			a.setTelephone("77" + n % 10_000_000L);
			a.setEmail("ami" + n + "@example.org");
			a.setMessagesEmail(true);
		}
		return auteurs.save(a);
	}

	/**
	 * An unsent recommendation for the friend on its channel (parametre far from the selection counters), of an
	 * article of the site {@code sn.{site}.example}.
	 */
	protected Recommandation reco(Auteur ami, long num, String site) {
		Recommandation r = new Recommandation();
		r.setParametre(System.nanoTime());
		r.setAuteurid(ami.getId());
		r.setNomami(ami.getFirst_name());
		r.setNumrecommandation(num);
		r.setTitrearticle("Titre " + r.getParametre());
		r.setLienarticle("https://sn." + site + ".example/sport/t-" + r.getParametre() + "/");
		// The recommendation link is the article path followed by parametre, the same form the
		// selection test expects from the service.
		r.setLienrecommandation("https://lk." + site + ".example/?p=sport/t-" + r.getParametre() + "/" + r.getParametre());
		// The channel follows the WhatsApp number. With a number, compte is that number and
		// estenvoyerpar is "WhatsApp"; without one, compte is the email and estenvoyerpar is
		// "email".
		r.setCompte(ami.getNumwhatsapp() != null ? ami.getNumwhatsapp() : ami.getEmail());
		r.setEstenvoyerpar(ami.getNumwhatsapp() != null ? "WhatsApp" : "email");
		r.setEstenvoyer(false);
		return recos.save(r);
	}

	/** A WhatsApp recommendation to a number without digits, which UltraMsg refuses. */
	protected Recommandation unreachable(Auteur ami, long num, String site) {
		// Builds a normal row first, then overwrites only compte and saves again.
		Recommandation r = reco(ami, num, site);
		r.setCompte("inconnu");
		return recos.save(r);
	}

	protected void assertLeftUnsent(Recommandation r) {
		Recommandation unsent = recos.findById(r.getId()).orElseThrow();
		assertFalse(unsent.getEstenvoyer(), "UltraMsg refused the number: left for a later sending");
		// A refused send must also leave the send date empty.
		assertNull(unsent.getDateenvoi());
	}

	protected Recommandation only(Auteur ami, long num) {
		// Keeps only this slot's rows; the repository's ordering plays no part here.
		List<Recommandation> found = recos.findByAuteuridOrderByEstcliquerAscDateCreationDesc(ami.getId()).stream()
				.filter(r -> r.getNumrecommandation() == num).collect(Collectors.toList());
		// Demanding exactly one row makes a duplicate selection fail, as well as a missing one.
		assertEquals(1, found.size(), "recommendations of slot " + num + " for " + ami.getUsername());
		return found.get(0);
	}
}
