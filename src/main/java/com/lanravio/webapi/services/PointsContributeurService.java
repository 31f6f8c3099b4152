/*
 * Awards a contributor a point for a published article, keyed on the article link. A link is
 * checked against the repository before anything is saved, so a link already recorded adds no new
 * row.
 */
package com.lanravio.webapi.services;

import com.lanravio.webapi.entities.PointsContributeur;
import com.lanravio.webapi.repositories.PointsContributeurRepository;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PointsContributeurService {

    private static final Long POINTS_ARTICLE_PUBLIE = 1L;

    @Autowired
    private PointsContributeurRepository pointsContributeurRepository;

    /** Records the contributor's points for a newly published article, once per link. */
    public void VerifAndAddPointContributeur(String link, String titre, Long auteurID, String status) {
        // A duplicate link returns without saving, so calling this again for the same article
        // leaves a single entry.
        if (!pointsContributeurRepository.existsByLien(link)) {
            PointsContributeur points = new PointsContributeur();
            points.setContributeurid(auteurID);
            points.setLien(link);
            points.setTitre(titre);
            points.setStatus(status);
            points.setPoints(POINTS_ARTICLE_PUBLIE);
            // Stamped with the time of saving, not the article's date.
            points.setDate(new Date());
            pointsContributeurRepository.save(points);
        }
    }
}
