/*
 * Exposes the administration endpoints under /api/speaky/Admin as a Spring REST controller. Each
 * handler takes HTTP query parameters or a JSON body, writes a console banner for most routes, and
 * passes the work to the injected AdminService, returning whatever that service returns. The
 * controller holds no state apart from the service reference, so the handlers can be called in any
 * order. Handlers typed as ResponseEntity keep the status and body the service chose, while Spring
 * serialises String and entity returns directly as the response body. The routes are grouped into
 * connections, articles, accounts, dashboard, statistics, bugs and recommendations.
 */
package com.lanravio.webapi.controllers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lanravio.webapi.LesDTOs.ArticlesAdminDto;
import com.lanravio.webapi.LesDTOs.AuteurAdminDto;
import com.lanravio.webapi.LesDTOs.AuteurPwdDTO;
import com.lanravio.webapi.LesDTOs.RecommandationAdminDTO;
import com.lanravio.webapi.LesDTOs.StatistiquesArticle;
import com.lanravio.webapi.dto.DashbordStats;
import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.Bugs;
import com.lanravio.webapi.entities.Connexion;
import com.lanravio.webapi.response.UserInfoResponse;
import com.lanravio.webapi.services.AdminService;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/speaky")
@CrossOrigin("*")
public class AdminController {

    /**
     * Spring injects this field; it is the only state the controller keeps, and every handler
     * below delegates to it.
     */
    @Autowired
    private AdminService adminService;

    /************************************************************************Les CONNEXIONs****************************************************************************** */

    @GetMapping("/Admin/connexion")
    public ResponseEntity<List<Connexion>> getAllConnexion() throws JsonProcessingException {
        // These three println calls only write a banner to standard output and do not change the
        // response; most handlers below repeat the same pattern with their own message.
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Récupération de toutes les connexions par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        // The service builds the whole ResponseEntity, so both the HTTP status and the list body
        // come from there unchanged.
        return adminService.getAllConnexion();
    }


    /**
     * The connection id arrives as a raw request parameter and is forwarded as a String without
     * parsing; the ParseException in the signature can only come from the service call.
     */
    @PostMapping("/Admin/deconnexion")
    public String DeconnecterAdmin(@RequestParam("idconnexion") String idconnexion) throws ParseException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Déconnexion de l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        return adminService.Deconnexion(idconnexion);
    }

    /************************************************************************Les Articles****************************************************************************** */


    @GetMapping("/Admin/articles")
    public ResponseEntity<List<ArticlesAdminDto>> getAllArticles() throws IOException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Récupération de tous les articles par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        return adminService.getAllArticles();
    }


    /**
     * Takes a single article id as a String request parameter, so a call looks like PUT
     * /api/speaky/Admin/desactiverarticle?id=5; the id is forwarded unparsed and the service's
     * String result becomes the response body.
     */
    @PutMapping("/Admin/desactiverarticle")
    public String DeactivateArticle(@RequestParam("id") String id) {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Désactivation d'un article par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        return adminService.DeactivateArticle(id);

    }

    @PutMapping("/Admin/desactiverarticles")
    public String DeactivateArticles(@Validated @RequestBody List<Long> ids) {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Désactivation de plusieurs articles par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        return adminService.DeactivateArticles(ids);
    }

    /**
     * Mirrors the single deactivation route: it takes the same id parameter shape but routes it to
     * the service's reactivation method.
     */
    @PutMapping("/Admin/reactiverarticle")
    public String ReactivateArticle(@RequestParam("id") String id) {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Réactivation d'un article par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        return adminService.ReactivateArticle(id);
    }

    /**
     * Bulk counterpart of the single reactivation route, taking the same JSON array of ids as the
     * bulk deactivation route.
     */
    @PutMapping("/Admin/reactiverarticles")
    public String ReactivateArticles(@Validated @RequestBody List<Long> ids) {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Réactivation de plusieurs articles par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        return adminService.ReactivateArticles(ids);
    }


    /************************************************************************Les Comptes****************************************************************************** */



    @GetMapping("/Admin/auteurs")
    public ResponseEntity<List<AuteurAdminDto>> getAllAuteur() throws JsonProcessingException {
        // Lists every account for the admin view; the service supplies both the response status
        // and the AuteurAdminDto list.
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Récupération de tous les comptes par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        return adminService.getAllAuteur();
    }

    /**
     * The JSON body is bound directly onto the Auteur entity, and the entity the service returns
     * is serialised back as the response.
     */
    @PostMapping("/Admin/auteur")
    public Auteur CreateAuteur(@Validated @RequestBody Auteur auteur) {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Création d'un compte contributeur par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        return adminService.CreateAuteur(auteur);
    }

    /**
     * The account id and the new password both travel as request parameters and reach the service
     * unchanged, in the order id then new password.
     */
    @PutMapping("/Admin/pwdauteur")
    public String UpdatePasswordAuteur(@RequestParam("id") String id,@RequestParam("newpwd") String newpwd) {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Modification du mot de passe d'un compte contributeur par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        return adminService.UpdatePasswordAuteur(id,newpwd);
    }
    

    /**
     * Single-account block by String id; the bulk version below takes the same ids as a JSON array
     * of Long instead.
     */
    @PutMapping("/Admin/bloquerauteur")
    public String BloquerAuteur(@RequestParam("id") String id) {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Désactivation d'un compte contributeur par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        return adminService.BloquerAuteur(id);
    }

    /**
     * Routes to the service's ReactiverAuteur for one account id given as a String parameter.
     */
    @PutMapping("/Admin/reactiverauteur")
    public String ResactiverAuteur(@RequestParam("id") String id) {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Réactivation d'un compte contributeur par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        return adminService.ReactiverAuteur(id);
    }

    /**
     * Takes a JSON array body such as [4, 9] and converts it to List<Long> before the call.
     */
    @PutMapping("/Admin/bloquerauteurs")
    public String BloquerAuteurs(@Validated @RequestBody List<Long> ids) {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Désactivation de plusieurs comptes contributeur par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        return adminService.BloquerAuteurs(ids);
    }

    /**
     * Bulk reactivation, using the same JSON array body shape as the bulk block route.
     */
    @PutMapping("/Admin/reactiverauteurs")
    public String ResactiverAuteurs(@Validated @RequestBody List<Long> ids) {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Réactivation de plusieurs comptes contributeur par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        return adminService.ReactiverAuteurs(ids);
    }

    /**
     * Unlike most handlers here, it prints no banner and returns the service's UserInfoResponse as
     * is, built from the username and pwd request parameters.
     */
    @PostMapping("/Admin/SeConnecterAuCompteAuteur")
    public UserInfoResponse SeConnecterAuCompteAuteur(@RequestParam("username") String username,@RequestParam("pwd") String pwd){
        return adminService.SeConnecterAuCompteAuteur(username,pwd);
    }

    /**
     * Prints no banner; the service decides the status and supplies the list of AuteurPwdDTO
     * entries.
     */
    @GetMapping("/Admin/getAllAuteurPwdDtos")
    public ResponseEntity<List<AuteurPwdDTO>> getAllAuteurPwdDtos() throws JsonProcessingException{
        return adminService.getAllAuteurPwdDtos();
    }


    /************************************************************************Le Dashboard****************************************************************************** */

    @GetMapping("/Admin/dashboard")
    public ResponseEntity<List<DashbordStats>> getAdminDashboardStats() throws JsonProcessingException {
        // The dashboard figures arrive as a list of DashbordStats, with the status set by the
        // service.
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Récupération des données du tableau de bord admin");
        System.out.println("-------------------------------------------------------------------------------");
        return adminService.getAdminDashboardStats();
    }

    /************************************************************************Les Statistiques****************************************************************************** */

    @GetMapping("/Admin/statistiques")
public ResponseEntity<List<StatistiquesArticle>> getAdminStatistiques() throws IOException {
    // Declares IOException rather than JsonProcessingException; whichever one the service throws
    // propagates unchanged to Spring.
    System.out.println("-------------------------------------------------------------------------------");
    System.out.println("Récupération de toutes les statistiques par l'admin");
    System.out.println("-------------------------------------------------------------------------------");
    return adminService.getAdminStatistiques();
}

    /************************************************************************Les Bugs****************************************************************************** */

    @GetMapping("/Admin/bugs")
    public ResponseEntity<List<Bugs>> getAllBugs() throws JsonProcessingException {
        // Returns the service's list of Bugs entities inside its ResponseEntity.
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Récupération de tous les bugs par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        return adminService.getAllBugs();
    }

    

    /************************************************************************Les Recommandations****************************************************************************** */

    @PostMapping("/Admin/recommandations")
    public ResponseEntity<RecommandationAdminDTO> getAllRecommandations(@RequestParam(defaultValue = "0") String pageNumber) throws JsonProcessingException {
        // When pageNumber is absent it defaults to "0". It is parsed with Integer.parseInt, so "2"
        // requests page 2, while a non-numeric value such as "abc" throws NumberFormatException
        // before the service is called.
        return adminService.getAllRecommandations(Integer.parseInt(pageNumber));
    }

}
