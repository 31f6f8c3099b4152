/*
 * Exposes recommendation endpoints under /api/recoami/Recommandation. Handlers convert string
 * request parameters into Long, int or Boolean values and pass them, or a JSON body, to the
 * injected RecommandationService, returning its result as the response. The listing routes share a
 * pageNumber parameter that defaults to page 0. The class keeps no state besides the service
 * reference.
 */
package com.lanravio.webapi.controllers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lanravio.webapi.LesDTOs.RecommandationAmiDTO;
import com.lanravio.webapi.LesDTOs.RecommandationDTO;
import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.Recommandation;
import com.lanravio.webapi.services.RecommandationService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every route below sits under /api/recoami, and the "*" origin lets browser pages from any site
 * call them.
 */
@RestController
@RequestMapping("/api/recoami")
@CrossOrigin("*")
public class RecommandationController {

    @Autowired
    private RecommandationService recommandationService;

    /**
     * The id goes through Long.valueOf and pageNumber through Integer.parseInt, so
     * id=42&pageNumber=1 reaches the service as 42L and 1. A missing pageNumber becomes 0, and a
     * non-numeric value in either parameter throws NumberFormatException before the service runs.
     */
    @PostMapping("/Recommandation/auteur")
    public ResponseEntity<RecommandationAmiDTO> getAllRecommandationsByAmiId(@RequestParam("id") String id, @RequestParam(defaultValue = "0") String pageNumber) throws JsonProcessingException {
        return recommandationService.getAllRecommandationsByAmiId(Long.valueOf(id), Integer.parseInt(pageNumber));
    }

    /**
     * Same id and paging conversion as the route above, with the recherche text passed through
     * unchanged.
     */
    @PostMapping("/Recommandation/recherche")
    public ResponseEntity<RecommandationAmiDTO> rechercherRecommandationsByAmiId(@RequestParam("id") String id, @RequestParam(defaultValue = "0") String pageNumber, @RequestParam("recherche") String recherche) throws JsonProcessingException {
        return recommandationService.rechercherRecommandationsByAmiId(Long.valueOf(id), Integer.parseInt(pageNumber), recherche);
    }


    /**
     * Boolean.valueOf yields true only for "true" in any letter case; every other value, such as
     * "1" or "yes", becomes false.
     */
    @PostMapping("/Recommandation/estcliquer")
    public ResponseEntity<RecommandationAmiDTO> getRecommandationsByAmiIdandEstcliquer(@RequestParam("id") String id, @RequestParam(defaultValue = "0") String pageNumber, @RequestParam("estcliquer") String estcliquer) throws JsonProcessingException {
        return recommandationService.getRecommandationsByAmiIdandEstcliquer(Long.valueOf(id), Integer.parseInt(pageNumber), Boolean.valueOf(estcliquer));
    }

    /**
     * The JSON body is bound to a Recommandation entity, and the entity the service returns is
     * sent back as the response.
     */
    @PostMapping("/Recommandation/new")
    public Recommandation AddRecommandation(@Validated @RequestBody Recommandation recommandation) {
        return recommandationService.AddRecommandation(recommandation);
    }

    /**
     * The single parametre value is parsed as a Long, so a non-numeric value fails with
     * NumberFormatException before reaching the service.
     */
    @PutMapping("/Recommandation/update")
    public String UpdateStatusRecommandation(@RequestParam("parametre") String parametre) {
        return recommandationService.UpdateStatusRecommandation(Long.valueOf(parametre));
    }

    /**
     * Expects a JSON array of RecommandationDTO objects and hands the whole list to the service in
     * one call.
     */
    @PostMapping("/Recommandation/update/status")
    public String SaveClicRecommandation(@Validated @RequestBody List<RecommandationDTO> recommandationDTOList) {
        return recommandationService.SaveClicRecommandation(recommandationDTOList);
    }
    

    /**
     * The amiID parameter is parsed as a Long, and the Auteur returned by the service becomes the
     * response body.
     */
    @PutMapping("/Recommandation/dateavantprochainclic")
    public Auteur Add2MinutesTodateavantprochainclic(@RequestParam("amiID") String amiID) {
        return recommandationService.Add2MinutesTodateavantprochainclic(Long.valueOf(amiID));
    }

}
