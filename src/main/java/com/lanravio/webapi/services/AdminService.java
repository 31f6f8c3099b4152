/*
 * Serves the admin back office: it lists connexions, articles, authors, statistics, bugs and
 * recommandations as JSON responses, changes article and author state, and opens a session on an
 * author's account. Article deactivation and reactivation happen in two steps. The request methods
 * only set flags and statuses in the database, and two jobs running every ten minutes push the
 * matching post status to the article's WordPress site through its REST API and then clear the
 * flags. Account deletion happens in three steps: deleteCompte marks the author and creates a
 * deletion record, one job deletes the user on each of sixteen WordPress sites and records a
 * status per site, and a later job purges the local data once every site status reports the
 * account as deleted or absent. Every method that returns a ResponseEntity sets Content-Length by
 * serializing its body with the injected ObjectMapper.
 */
package com.lanravio.webapi.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanravio.webapi.LesDTOs.ArticlesAdminDto;
import com.lanravio.webapi.LesDTOs.AuteurAdminDto;
import com.lanravio.webapi.LesDTOs.AuteurPwdDTO;
import com.lanravio.webapi.LesDTOs.RecommandationAdmin;
import com.lanravio.webapi.LesDTOs.RecommandationAdminDTO;
import com.lanravio.webapi.LesDTOs.StatistiquesArticle;
import com.lanravio.webapi.dto.ArticleWpDesactiver;
import com.lanravio.webapi.dto.DashbordStats;
import com.lanravio.webapi.entities.Article;
import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.Bugs;
import com.lanravio.webapi.entities.CompteASupprimer;
import com.lanravio.webapi.entities.Connexion;
import com.lanravio.webapi.entities.Recommandation;
import com.lanravio.webapi.enumeration.SubdomainsPaysEnum;
import com.lanravio.webapi.mapstruct.AuteurMapper;
import com.lanravio.webapi.mapstruct.RecommandationMapper;
import com.lanravio.webapi.repositories.ArticleRepository;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.CompteASupprimerRepository;
import com.lanravio.webapi.repositories.ConnexionRepository;
import com.lanravio.webapi.repositories.ModePaiementRepository;
import com.lanravio.webapi.repositories.PaiementRepository;
import com.lanravio.webapi.repositories.PointsAmiRepository;
import com.lanravio.webapi.repositories.PointsContributeurRepository;
import com.lanravio.webapi.repositories.RecommandationAunAmiRepository;
import com.lanravio.webapi.repositories.RecommandationRepository;
import com.lanravio.webapi.repositories.StatistiqueRepository;
import com.lanravio.webapi.response.UserInfoResponse;
import com.lanravio.webapi.security.jwt.JwtUtils;
import com.lanravio.webapi.security.services.UserDetailsServiceImpl;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Singleton Spring bean shared by request threads and the scheduled jobs; no method writes to a
 * field, so all per-call state lives in locals and database rows.
 */
@Service
public class AdminService {
    @Autowired
    private AuteurRepository auteurRepository;
    @Autowired
    private ArticleRepository articleRepository;
    @Autowired
    private ConnexionRepository connexionRepository;
    @Autowired
    private PhotoService photoService;
    @Autowired
    private BCryptPasswordEncoder bCryptPasswordEncoder;
    /**
     * Client for every outbound call to the WordPress REST endpoints; each call gets an HttpEntity
     * whose Basic Authorization header is built just before the request.
     */
    @Autowired
    private RestTemplate restTemplate;
    /**
     * Used here only to measure serialized bodies for Content-Length. The response converter
     * writes the actual body, so the header is correct only while both produce the same bytes.
     */
    @Autowired
    private ObjectMapper mapper;
    @Autowired
    private BugService bugService;
    /**
     * Receives one record for each unexpected failure in the WordPress account deletion job,
     * labelled with the site that failed.
     */
    @Autowired
    private BugsCronService bugsCronService;
    @Autowired
    private ArticleService articleService;
    @Autowired
    private AuteurMapper auteurMapper;
    @Autowired
    private UserDetailsServiceImpl userDetailsService;
    @Autowired
    AuthenticationManager authenticationManager;
    @Autowired
    private RecommandationRepository recommandationRepository;
    /**
     * Holds the deletion record of each account, created by deleteCompte and read by both deletion
     * jobs; the record outlives the author row it refers to.
     */
    @Autowired
    private CompteASupprimerRepository compteASupprimerRepository;
    @Autowired
    private RecommandationMapper recommandationMapper;
    @Autowired
    private PaiementRepository paiementRepository;
    @Autowired
    private ModePaiementRepository modePaiementRepository;
    @Autowired
    private StatistiqueRepository statistiqueRepository;
    @Autowired
    private PointsContributeurRepository pointsContributeurRepository;
    @Autowired
    private PointsAmiRepository pointsAmiRepository;
    @Autowired
    private RecommandationAunAmiRepository recommandationAunAmiRepository;
    /**
     * Builds the token returned when a session is opened on an author's account.
     */
    @Autowired
    JwtUtils jwtUtils;
    /**
     * Credentials for every WordPress site other than the SN one. They are Base64-encoded as-is
     * into a Basic Authorization header, so under HTTP Basic they must be in user:password form.
     */
    @Value("${admin.wordpress.userpassci}")
    String userPassci;
    /**
     * Same role as userPassci, used only for the SN site: articles whose subdomain equals
     * SubdomainsPaysEnum.SN's subdomain, and the SN users endpoint.
     */
    @Value("${admin.wordpress.userpass}")
    String userPass;

    /**
     * Returns every connexion row, newest dateConnexion first, with no paging, so both the body
     * and its measured length grow with the table.
     */
    public ResponseEntity<List<Connexion>> getAllConnexion() throws JsonProcessingException {

        List<Connexion> connexions = connexionRepository.findByOrderByDateConnexionDesc();

        // Counts UTF-8 bytes, not characters: a body containing "Connecté" gains two bytes for the
        // é, and the header would be short by one if it used the string length.
        final long contentLength = mapper.writeValueAsString(connexions).getBytes(StandardCharsets.UTF_8).length;

        final HttpHeaders headers = new HttpHeaders();
        headers.setContentLength(contentLength);

        return ResponseEntity
                .ok()
                .headers(headers)
                .body(connexions);
    }

    /**
     * Closes a session by stamping finSession with the current time on the connexion whose id is
     * given as a string. A non-numeric id throws NumberFormatException, and an unknown id makes
     * Optional.get throw NoSuchElementException. Calling it again on a closed session only moves
     * finSession forward.
     */
    @Transactional
    public String Deconnexion(String idconnexion) throws ParseException {
        Connexion connexion = connexionRepository.findById(Long.valueOf(idconnexion)).get();

        // Only finSession changes; debutSession, resultat and token written at sign-in stay as
        // they were.
        connexion.setFinSession(new Date());
        connexionRepository.save(connexion);

        return "Déconnexion réussie";
    }

    /**
     * Lists articles in the three admin-visible statuses, newest first. Each one is flattened into
     * an ArticlesAdminDto, with the author's name looked up one article at a time.
     */
    public ResponseEntity<List<ArticlesAdminDto>> getAllArticles() throws IOException {
        // These strings must match the stored status values exactly, accents and parentheses
        // included; an article in any other status, such as one not yet submitted, is left out.
        List<String> statusList = new ArrayList<>();

        statusList.add("Validation en cours");
        statusList.add("Validé (en ligne)");
        statusList.add("Rejeté");

        List<Article> articles = articleRepository.findByStatusInOrderByDateCreationDesc(statusList);
        List<ArticlesAdminDto> articlesAdmin = new ArrayList<>();

        if (!articles.isEmpty()) {
            for (Article article : articles) {
                ArticlesAdminDto articleAdmin = new ArticlesAdminDto();

                articleAdmin.setArticleid(article.getId());
                articleAdmin.setLien(article.getLink());
                articleAdmin.setTitre(article.getTitre());
                articleAdmin.setCategorie(article.getCategorie());
                articleAdmin.setDatecreation(article.getDateCreation());
                articleAdmin.setStatus(article.getStatus());
                // Each article's auteurID must point to an existing author. An unknown id makes
                // Optional.get throw NoSuchElementException, and the whole listing fails rather
                // than skipping that article.
                articleAdmin.setAuteurname(auteurRepository.findById(article.getAuteurID()).get().getName());

                articlesAdmin.add(articleAdmin);
            }
        }

        final long contentLength = mapper.writeValueAsString(articlesAdmin).getBytes(StandardCharsets.UTF_8).length;

        final HttpHeaders headers = new HttpHeaders();
        headers.setContentLength(contentLength);

        return ResponseEntity
                .ok()
                .headers(headers)
                .body(articlesAdmin);
    }

    /**
     * Only marks an article for deactivation; DeactivateArticlesInWP later switches the WordPress
     * post to pending. An unknown id changes nothing but returns the same message, and a
     * non-numeric id throws NumberFormatException before anything is read.
     */
    @Transactional
    public String DeactivateArticle(String id) {
        Optional<Article> article = articleRepository.findById(Long.valueOf(id));

        if (article.isPresent()) {
            Article article1 = article.get();
            HttpHeaders headers = new HttpHeaders();
            String authHeader = "";

            // Chooses credentials by site: an SN article uses userPass and every other subdomain
            // uses userPassci. A null sousdomaine throws NullPointerException here and aborts the
            // call.
            if (article1.getSousdomaine().equals(SubdomainsPaysEnum.SN.getSubdomain())) {
                authHeader = "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes());
            } else {
                authHeader = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());
            }

            headers.set(HttpHeaders.AUTHORIZATION, authHeader);

            ArticleWpDesactiver articleWpDesactiver = new ArticleWpDesactiver();

            // lastStatus must be captured before status is overwritten, because
            // ReactivateArticlesInWP restores status from it and maps it to a WordPress status.
            // Deactivating an article that is already rejected stores "Rejeté" as lastStatus, and
            // that job has no mapping for it.
            article1.setLastStatus(article1.getStatus());
            // The combination of adesactiver true and status "Rejeté" is exactly what the
            // deactivation job queries for, so both must be set together.
            article1.setAdesactiver(true);
            article1.setStatus("Rejeté");
            article1.setDatemodification(new Date());

            articleRepository.save(article1);

        }

        return "Article désactivé";
    }

    /**
     * Batch form of DeactivateArticle. Ids matching no article are skipped, and every article
     * found is changed in the same transaction.
     */
    @Transactional
    public String DeactivateArticles(List<Long> ids) {

        // findAllById returns only existing articles and gives no ordering guarantee, so nothing
        // below depends on their order.
        List<Article> articles = articleRepository.findAllById(ids);

        if (!articles.isEmpty()) {
            HttpHeaders headers = new HttpHeaders();
            String authHeader = "";

            for (Article article : articles) {
                headers = new HttpHeaders();

                if (article.getSousdomaine().equals(SubdomainsPaysEnum.SN.getSubdomain())) {
                    authHeader = "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes());
                } else {
                    authHeader = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());
                }

                headers.set(HttpHeaders.AUTHORIZATION, authHeader);

                ArticleWpDesactiver articleWpDesactiver = new ArticleWpDesactiver();

            }

            // Each article keeps its own previous status. In a mixed batch, one "Validé (en
            // ligne)" article and one "Validation en cours" article later reactivate to publish
            // and draft respectively.
            for (Article article : articles) {
                article.setLastStatus(article.getStatus());
                article.setAdesactiver(true);
                article.setStatus("Rejeté");
                article.setDatemodification(new Date());
            }

            // A single saveAll after the loop means either every found article changes or, if an
            // exception is thrown, none does.
            articleRepository.saveAll(articles);

        }

        return "Articles désactivés";
    }

    /**
     * Sets only the areactiver flag; status stays "Rejeté" until ReactivateArticlesInWP restores
     * lastStatus. That job selects status "Rejeté", so the flag does nothing on an article in any
     * other status.
     */
    @Transactional()
    public String ReactivateArticle(String id) {
        Optional<Article> article = articleRepository.findById(Long.valueOf(id));

        if (article.isPresent()) {
            Article article1 = article.get();

            article1.setAreactiver(true);
            article1.setDatemodification(new Date());

            articleRepository.save(article1);
        }

        return "Article réactivé";
    }

    /**
     * Batch form of ReactivateArticle. Ids with no article are skipped, and the same message is
     * returned whatever was found.
     */
    @Transactional
    public String ReactivateArticles(List<Long> ids) {
        List<Article> articles = articleRepository.findAllById(ids);

        if (!articles.isEmpty()) {
            for (Article article : articles) {
                article.setAreactiver(true);
                article.setDatemodification(new Date());
            }

            articleRepository.saveAll(articles);
        }

        return "Articles réactivés";
    }

    /**
     * Runs every ten minutes at second 0, GMT: 12:00:00, 12:10:00, 12:20:00 and so on. For each
     * article flagged by DeactivateArticle, it PUTs status "pending" to the post on the article's
     * own WordPress site and then clears adesactiver, so the next run skips it.
     */
    @Transactional
    @Scheduled(cron = "0 */10 * * * *", zone = "GMT")
    public void DeactivateArticlesInWP() {

        // The query matches only the pair written by DeactivateArticle. An article whose status
        // moved away from "Rejeté" before the run is never sent to WordPress and keeps its flag.
        List<Article> articles = articleRepository.findByStatusAndAdesactiver("Rejeté", true);

        if (!articles.isEmpty()) {
            HttpHeaders headers = new HttpHeaders();
            String authHeader = "";
            ArticleWpDesactiver articleWpDesactiver = new ArticleWpDesactiver();

            for (Article article : articles) {
                // A new header object per article keeps one article's credentials from carrying
                // over to the next.
                headers = new HttpHeaders();

                if (article.getSousdomaine().equals(SubdomainsPaysEnum.SN.getSubdomain())) {
                    authHeader = "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes());
                } else {
                    authHeader = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());
                }

                headers.set(HttpHeaders.AUTHORIZATION, authHeader);

                articleWpDesactiver = new ArticleWpDesactiver();
                articleWpDesactiver.setStatus("pending");

                HttpEntity<ArticleWpDesactiver> requestEntity = new HttpEntity<>(articleWpDesactiver, headers);

                // The URL is the stored sousdomaine, then the posts route, then wordpressID.
                // sousdomaine must therefore be an absolute base with scheme and host: with
                // wordpressID 57 the path ends in "/wp-json/wp/v2/posts/57". The response body is
                // read but not inspected.
                String responseBody = restTemplate.exchange(article.getSousdomaine() + "/wp-json/wp/v2/posts/" + article.getWordpressID(), HttpMethod.PUT,
                        requestEntity, String.class).getBody();

                // Flags are cleared only in memory and saved after the loop. If a later article's
                // call throws, the transaction rolls back and no flag is cleared, so articles
                // already updated on WordPress are sent again on the next run.
                article.setAdesactiver(false);

            }

            articleRepository.saveAll(articles);

        }

    }

    /**
     * Runs on the same ten-minute GMT schedule as the deactivation job. For each rejected article
     * flagged by ReactivateArticle, it PUTs the WordPress status that matches lastStatus, then
     * restores status from lastStatus and clears areactiver.
     */
    @Transactional
    @Scheduled(cron = "0 */10 * * * *", zone = "GMT")
    public void ReactivateArticlesInWP() {
        List<Article> articles = articleRepository.findByStatusAndAreactiver("Rejeté", true);

        if (!articles.isEmpty()) {
            HttpHeaders headers = new HttpHeaders();
            String authHeader = "";
            ArticleWpDesactiver articleWpDesactiver = new ArticleWpDesactiver();

            for (Article article : articles) {
                headers = new HttpHeaders();

                if (article.getSousdomaine().equals(SubdomainsPaysEnum.SN.getSubdomain())) {
                    authHeader = "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes());
                } else {
                    authHeader = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());
                }

                headers.set(HttpHeaders.AUTHORIZATION, authHeader);

                articleWpDesactiver = new ArticleWpDesactiver();

                // Maps lastStatus to a WordPress post status: "Validation en cours" becomes draft
                // and "Validé (en ligne)" becomes publish. Any other value leaves the request
                // object's status unset, and a null lastStatus makes the string switch throw
                // NullPointerException.
                switch (article.getLastStatus()) {
                    case "Validation en cours":
                        articleWpDesactiver.setStatus("draft");
                        break;
                    case "Validé (en ligne)":
                        articleWpDesactiver.setStatus("publish");
                        break;
                    default:
                        break;
                }

                HttpEntity<ArticleWpDesactiver> requestEntity = new HttpEntity<>(articleWpDesactiver, headers);

                // As in the deactivation job, an exception here rolls back the whole run, and
                // every flagged article is sent again next time.
                String responseBody = restTemplate.exchange(article.getSousdomaine() + "/wp-json/wp/v2/posts/" + article.getWordpressID(), HttpMethod.PUT,
                        requestEntity, String.class).getBody();

                article.setAreactiver(false);
                // Restoring status from lastStatus takes the article out of this job's "Rejeté"
                // query, so it is processed once. If lastStatus was itself "Rejeté", the article
                // stays rejected while its flag is cleared.
                article.setStatus(article.getLastStatus());

            }

            articleRepository.saveAll(articles);
        }
    }

    /**
     * Lists every author, newest first, mapped to AuteurAdminDto. An empty table yields an empty
     * JSON array, not null.
     */
    public ResponseEntity<List<AuteurAdminDto>> getAllAuteur() throws JsonProcessingException {
        List<Auteur> auteurs = auteurRepository.findByOrderByDateCreationDesc();
        List<AuteurAdminDto> auteurAdminDtos = new ArrayList<>();

        if (!auteurs.isEmpty()) {
            // The mapper is called only for a non-empty list; otherwise the empty ArrayList
            // created above is what gets serialized.
            auteurAdminDtos = auteurMapper.AuteursToAuteurAdminDtos(auteurs);
        }

        final long contentLength = mapper.writeValueAsString(auteurAdminDtos).getBytes(StandardCharsets.UTF_8).length;

        final HttpHeaders headers = new HttpHeaders();
        headers.setContentLength(contentLength);

        return ResponseEntity
                .ok()
                .headers(headers)
                .body(auteurAdminDtos);
    }

    /**
     * Draws each character independently and uniformly, with SecureRandom, from 88 symbols: 26
     * upper-case letters, 26 lower-case letters, 10 digits and 26 punctuation marks. Length 15
     * gives 88^15 possible strings. Length 0 returns an empty string, and a negative length throws
     * NegativeArraySizeException from the StringBuilder constructor.
     */
    public String generateRandomString(int length) {
        final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!@#$%^&*()_+-=[]{}|;:,.<>?";

        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);

        for (int i = 0; i < length; i++) {
            // nextInt(88) yields 0 to 87, so every draw is a valid index into SYMBOLS.
            int randomIndex = random.nextInt(SYMBOLS.length());
            char randomChar = SYMBOLS.charAt(randomIndex);
            sb.append(randomChar);
        }

        return sb.toString();
    }

    /**
     * Creates an author registered by phone with role "ami". It returns null without saving when a
     * non-blocked author already has this username. A blocked author with the same username does
     * not prevent creation, so two rows can then share that username.
     */
    @Transactional
    public Auteur CreateAuteur(Auteur auteur) {
        if (auteurRepository.existsByUsernameAndBloquer(auteur.getUsername(), false)) {
            return null;
        }

        // The email is derived from the username, and the same username becomes the telephone
        // value below.
        auteur.setEmail(auteur.getUsername() + "@portail-a.example");

        // The incoming password is replaced by its BCrypt hash before saving. BCrypt salts each
        // hash, so the same password hashes differently on each call.
        String pwd = bCryptPasswordEncoder.encode(auteur.getPassword());
        auteur.setPassword(pwd);

        // Fixed defaults for this creation path: country Sénégal with SN country codes, role
        // "ami", monetisation "Non", not blocked, mail not yet sent, and arepliquer set to true.
        auteur.setPays("Sénégal");
        auteur.setCreerpar("téléphone");
        auteur.setRole("ami");
        auteur.setMonetisation("Non");

        auteur.setArepliquer(true);
        auteur.setTelephone(auteur.getUsername());
        auteur.setCountrycodetelephone("SN");
        auteur.setCountrycodewhatsapp("SN");
        auteur.setBloquer(false);
        auteur.setMailenvoyer(false);

        //generation du mot de passe de controle
        String pwdcontrol = generateRandomString(15);
        // Both the 15-character control password and its BCrypt hash are stored on the author.
        auteur.setPasswordcontrole(pwdcontrol);
        auteur.setPasswordcontroleEncrypted(bCryptPasswordEncoder.encode(pwdcontrol));

        return auteurRepository.save(auteur);
    }

    /**
     * Replaces the author's password hash with a BCrypt hash of newpwd and stamps
     * dateModification. An unknown id changes nothing, and the same message is returned either
     * way.
     */
    @Transactional
    public String UpdatePasswordAuteur(String id, String newpwd) {
        Optional<Auteur> auteur = auteurRepository.findById(Long.valueOf(id));

        if (auteur.isPresent()) {
            Auteur auteur1 = auteur.get();

            String pwd = bCryptPasswordEncoder.encode(newpwd);
            auteur1.setPassword(pwd);
            auteur1.setDateModification(new Date());

            auteurRepository.save(auteur1);
        }

        return "Mot de passe modifié";
    }

    /**
     * Setting bloquer means the author no longer counts as an active holder of the username in
     * CreateAuteur's check. Unknown ids are ignored and the same message is returned.
     */
    @Transactional
    public String BloquerAuteur(String id) {
        Optional<Auteur> auteur = auteurRepository.findById(Long.valueOf(id));

        if (auteur.isPresent()) {
            Auteur auteur1 = auteur.get();

            auteur1.setBloquer(true);
            auteur1.setDateModification(new Date());

            auteurRepository.save(auteur1);
        }

        return "Auteur bloqué";
    }

    /**
     * Inverse of BloquerAuteur. Clearing bloquer on an author marked for deletion does not cancel
     * the deletion, which is driven by asupprimer and the deletion record.
     */
    @Transactional
    public String ReactiverAuteur(String id) {
        Optional<Auteur> auteur = auteurRepository.findById(Long.valueOf(id));

        if (auteur.isPresent()) {
            Auteur auteur1 = auteur.get();

            auteur1.setBloquer(false);
            auteur1.setDateModification(new Date());

            auteurRepository.save(auteur1);
        }

        return "Auteur réactivé";
    }

    /**
     * Batch form of BloquerAuteur. Ids without a matching author are skipped, and all changes are
     * saved together in one transaction.
     */
    @Transactional
    public String BloquerAuteurs(List<Long> ids) {
        List<Auteur> auteurs = auteurRepository.findAllById(ids);

        if (!auteurs.isEmpty()) {
            for (Auteur auteur : auteurs) {
                auteur.setBloquer(true);
                auteur.setDateModification(new Date());
            }

            auteurRepository.saveAll(auteurs);
        }

        return "Auteurs bloqués";
    }

    /**
     * Batch inverse of BloquerAuteurs, with the same handling of unknown ids.
     */
    @Transactional
    public String ReactiverAuteurs(List<Long> ids) {
        List<Auteur> auteurs = auteurRepository.findAllById(ids);

        if (!auteurs.isEmpty()) {
            for (Auteur auteur : auteurs) {
                auteur.setBloquer(false);
                auteur.setDateModification(new Date());
            }

            auteurRepository.saveAll(auteurs);
        }

        return "Auteurs réactivés";
    }

    /**
     * Starts the deletion pipeline. It marks the author asupprimer and blocked and creates its
     * deletion record, which SupprimerAuteurWP and the purge job then drive. Repeated calls for
     * the same id find the existing record and change nothing. An unknown author also changes
     * nothing, and both cases still return the same message.
     */
    @Transactional
    public String deleteCompte(Long id) {
        Optional<Auteur> auteur = auteurRepository.findById(id);

        if (auteur.isPresent() && !compteASupprimerRepository.existsByCompteID(id)) {
            Auteur auteur1 = auteur.get();

            auteur1.setAsupprimer(true);
            auteur1.setBloquer(true);

            CompteASupprimer compteASupprimer = new CompteASupprimer();

            // The record copies username and role because it outlives the author row; the purge
            // job reads both from here after the author may already be gone.
            compteASupprimer.setCompteID(id);
            compteASupprimer.setUsername(auteur1.getUsername());
            // The per-site WordPress statuses are not set here. Both jobs call equals on each of
            // them, so the entity must give them non-null initial values.
            compteASupprimer.setAsupprimer(true);
            compteASupprimer.setRole(auteur1.getRole());

            compteASupprimerRepository.save(compteASupprimer);

            auteurRepository.save(auteur1);
        }

        return "Compte prêt à être supprimé";
    }

    /**
     * Runs every 15 minutes at second 12 in the server's default time zone (hh:00:12, hh:15:12 and
     * so on). For each author marked asupprimer, it deletes the matching WordPress user on each of
     * sixteen sites where the author has an ID, and records the outcome per site on the deletion
     * record. An author with no record is skipped.
     */
    @Transactional
    @Scheduled(cron = "12 */15 * * * *")
    public void SupprimerAuteurWP() {

        List<Auteur> auteurs = auteurRepository.findByAsupprimer(true);
        if (!auteurs.isEmpty()) {
            // One header object serves every request. set replaces the Authorization value, so
            // each call carries the credentials chosen just before it.
            HttpHeaders header = new HttpHeaders();
            String authHeader = "";

            for (Auteur auteur : auteurs) {
                CompteASupprimer compteASupprimer = compteASupprimerRepository.findByCompteID(auteur.getId());
                if (compteASupprimer != null) {

                    //SN compte suppression
                    if (auteur.getWordpressID() != null && !compteASupprimer.getStatusSNwordpress().equals("compte supprimé")) {
                        // The SN block runs only when the author has an SN user not yet recorded
                        // as deleted. Any other status, including "le compte n'existe pas" and the
                        // error status, is tried again on every run. SN is the only site that uses
                        // userPass; the fifteen others use userPassci.
                        authHeader = "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes());

                        header.set(HttpHeaders.AUTHORIZATION, authHeader);

                        HttpEntity<Void> requestEntity = new HttpEntity<>(header);

                        final String deleteUserUrl = "https://sn.portail-a.example/wp-json/wp/v2/users/";

                        try {
                            // With a WordPress ID of 42, the request path ends in
                            // "/wp-json/wp/v2/users/42?force=true&reassign=false".
                            ResponseEntity<String> response = restTemplate.exchange(deleteUserUrl + auteur.getWordpressID() + "?force=true&reassign=false", HttpMethod.DELETE, requestEntity, String.class);

                            // Only 200, 404 and 500 change the status. Any other status code the
                            // client returns without throwing leaves the previous value, so the
                            // site is tried again on the next run.
                            int statusCode = response.getStatusCodeValue();
                            if (statusCode == 200) {
                                compteASupprimer.setStatusSNwordpress("compte supprimé");
                            } else if (statusCode == 404) {
                                compteASupprimer.setStatusSNwordpress("le compte n'existe pas");
                            } else if (statusCode == 500) {
                                compteASupprimer.setStatusSNwordpress("erreur interne du serveur WP");
                            }

                        } catch (HttpClientErrorException.NotFound e) {
                            // A 404 raised as an exception is recorded exactly like a 404
                            // response, and the purge job accepts that value as finished for the
                            // site.
                            compteASupprimer.setStatusSNwordpress("le compte n'existe pas");
                        } catch (HttpServerErrorException.InternalServerError e) {
                            compteASupprimer.setStatusSNwordpress("erreur interne du serveur WP");
                        } catch (Exception e) {
                            // Any other failure, such as a timeout or a 401, is recorded as a
                            // server error and saved through bugsCronService with a label naming
                            // the site. The catch keeps one site's failure from stopping the
                            // remaining sites and authors.
                            System.out.println(e.getMessage());
                            System.out.println(e.getLocalizedMessage());
                            compteASupprimer.setStatusSNwordpress("erreur interne du serveur WP");
                            bugsCronService.SaveBugCron("Suppression compte dans SN Wordpress", e.getMessage() + "\n" + e.getLocalizedMessage());
                        }

                    }

                    //ML compte suppression
                    if (auteur.getMlWordpressID() != null && !compteASupprimer.getStatusMLwordpress().equals("compte supprimé")) {
                        // ML block, with the same steps using the ML ID and ML status pair under
                        // userPassci. An author with no ML user has a null ML ID and never reaches
                        // this call.
                        authHeader = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());

                        // The header is set again in every block, so no block depends on which
                        // earlier blocks ran for this author.
                        header.set(HttpHeaders.AUTHORIZATION, authHeader);

                        HttpEntity<Void> requestEntity = new HttpEntity<>(header);

                        final String deleteUserUrl = "https://ml.portail-b.example/wp-json/wp/v2/users/";

                        try {
                            ResponseEntity<String> response = restTemplate.exchange(deleteUserUrl + auteur.getMlWordpressID() + "?force=true&reassign=false", HttpMethod.DELETE, requestEntity, String.class);

                            int statusCode = response.getStatusCodeValue();
                            if (statusCode == 200) {
                                compteASupprimer.setStatusMLwordpress("compte supprimé");
                            } else if (statusCode == 404) {
                                compteASupprimer.setStatusMLwordpress("le compte n'existe pas");
                            } else if (statusCode == 500) {
                                compteASupprimer.setStatusMLwordpress("erreur interne du serveur WP");
                            }

                        } catch (HttpClientErrorException.NotFound e) {
                            compteASupprimer.setStatusMLwordpress("le compte n'existe pas");
                        } catch (HttpServerErrorException.InternalServerError e) {
                            compteASupprimer.setStatusMLwordpress("erreur interne du serveur WP");
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                            System.out.println(e.getLocalizedMessage());
                            compteASupprimer.setStatusMLwordpress("erreur interne du serveur WP");
                            bugsCronService.SaveBugCron("Suppression compte dans ML Wordpress", e.getMessage() + "\n" + e.getLocalizedMessage());
                        }
                    }

                    //GN compte suppression
                    if (auteur.getGnWordpressID() != null && !compteASupprimer.getStatusGNwordpress().equals("compte supprimé")) {
                        // GN block. The site blocks differ only in the ID getter, the status
                        // getter and setter, the base URL and the bug label; all four must name
                        // the same site.
                        authHeader = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());

                        header.set(HttpHeaders.AUTHORIZATION, authHeader);

                        HttpEntity<Void> requestEntity = new HttpEntity<>(header);

                        final String deleteUserUrl = "https://gn.portail-b.example/wp-json/wp/v2/users/";

                        try {
                            ResponseEntity<String> response = restTemplate.exchange(deleteUserUrl + auteur.getGnWordpressID() + "?force=true&reassign=false", HttpMethod.DELETE, requestEntity, String.class);

                            int statusCode = response.getStatusCodeValue();
                            if (statusCode == 200) {
                                compteASupprimer.setStatusGNwordpress("compte supprimé");
                            } else if (statusCode == 404) {
                                compteASupprimer.setStatusGNwordpress("le compte n'existe pas");
                            } else if (statusCode == 500) {
                                compteASupprimer.setStatusGNwordpress("erreur interne du serveur WP");
                            }

                        } catch (HttpClientErrorException.NotFound e) {
                            compteASupprimer.setStatusGNwordpress("le compte n'existe pas");
                        } catch (HttpServerErrorException.InternalServerError e) {
                            compteASupprimer.setStatusGNwordpress("erreur interne du serveur WP");
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                            System.out.println(e.getLocalizedMessage());
                            compteASupprimer.setStatusGNwordpress("erreur interne du serveur WP");
                            bugsCronService.SaveBugCron("Suppression compte dans GN Wordpress", e.getMessage() + "\n" + e.getLocalizedMessage());
                        }
                    }

                    //GA compte suppression
                    if (auteur.getGaWordpressID() != null && !compteASupprimer.getStatusGAwordpress().equals("compte supprimé")) {
                        // GA block. Statuses are only ever set to one of three strings here, and
                        // only "compte supprimé" stops further calls for this site.
                        authHeader = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());

                        header.set(HttpHeaders.AUTHORIZATION, authHeader);

                        HttpEntity<Void> requestEntity = new HttpEntity<>(header);

                        final String deleteUserUrl = "https://ga.portail-b.example/wp-json/wp/v2/users/";

                        try {
                            ResponseEntity<String> response = restTemplate.exchange(deleteUserUrl + auteur.getGaWordpressID() + "?force=true&reassign=false", HttpMethod.DELETE, requestEntity, String.class);

                            int statusCode = response.getStatusCodeValue();
                            if (statusCode == 200) {
                                compteASupprimer.setStatusGAwordpress("compte supprimé");
                            } else if (statusCode == 404) {
                                compteASupprimer.setStatusGAwordpress("le compte n'existe pas");
                            } else if (statusCode == 500) {
                                compteASupprimer.setStatusGAwordpress("erreur interne du serveur WP");
                            }

                        } catch (HttpClientErrorException.NotFound e) {
                            compteASupprimer.setStatusGAwordpress("le compte n'existe pas");
                        } catch (HttpServerErrorException.InternalServerError e) {
                            compteASupprimer.setStatusGAwordpress("erreur interne du serveur WP");
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                            System.out.println(e.getLocalizedMessage());
                            compteASupprimer.setStatusGAwordpress("erreur interne du serveur WP");
                            bugsCronService.SaveBugCron("Suppression compte dans GA Wordpress", e.getMessage() + "\n" + e.getLocalizedMessage());
                        }
                    }

                    //BJ compte suppression
                    if (auteur.getBjWordpressID() != null && !compteASupprimer.getStatusBJwordpress().equals("compte supprimé")) {
                        // BJ block. A site recorded as "le compte n'existe pas" passes the
                        // condition again, so it is called on each run until it answers 200.
                        authHeader = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());

                        header.set(HttpHeaders.AUTHORIZATION, authHeader);

                        HttpEntity<Void> requestEntity = new HttpEntity<>(header);

                        final String deleteUserUrl = "https://bj.portail-b.example/wp-json/wp/v2/users/";

                        try {
                            ResponseEntity<String> response = restTemplate.exchange(deleteUserUrl + auteur.getBjWordpressID() + "?force=true&reassign=false", HttpMethod.DELETE, requestEntity, String.class);

                            int statusCode = response.getStatusCodeValue();
                            if (statusCode == 200) {
                                compteASupprimer.setStatusBJwordpress("compte supprimé");
                            } else if (statusCode == 404) {
                                compteASupprimer.setStatusBJwordpress("le compte n'existe pas");
                            } else if (statusCode == 500) {
                                compteASupprimer.setStatusBJwordpress("erreur interne du serveur WP");
                            }

                        } catch (HttpClientErrorException.NotFound e) {
                            compteASupprimer.setStatusBJwordpress("le compte n'existe pas");
                        } catch (HttpServerErrorException.InternalServerError e) {
                            compteASupprimer.setStatusBJwordpress("erreur interne du serveur WP");
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                            System.out.println(e.getLocalizedMessage());
                            compteASupprimer.setStatusBJwordpress("erreur interne du serveur WP");
                            bugsCronService.SaveBugCron("Suppression compte dans BJ Wordpress", e.getMessage() + "\n" + e.getLocalizedMessage());
                        }
                    }

                    //BF compte suppression
                    if (auteur.getBfWordpressID() != null && !compteASupprimer.getStatusBFwordpress().equals("compte supprimé")) {
                        // BF block. Example trace: first run times out, giving "erreur interne du
                        // serveur WP" and one bug record; next run answers 200, giving "compte
                        // supprimé"; later runs skip this block.
                        authHeader = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());

                        header.set(HttpHeaders.AUTHORIZATION, authHeader);

                        HttpEntity<Void> requestEntity = new HttpEntity<>(header);

                        final String deleteUserUrl = "https://bf.portail-b.example/wp-json/wp/v2/users/";

                        try {
                            ResponseEntity<String> response = restTemplate.exchange(deleteUserUrl + auteur.getBfWordpressID() + "?force=true&reassign=false", HttpMethod.DELETE, requestEntity, String.class);

                            int statusCode = response.getStatusCodeValue();
                            if (statusCode == 200) {
                                compteASupprimer.setStatusBFwordpress("compte supprimé");
                            } else if (statusCode == 404) {
                                compteASupprimer.setStatusBFwordpress("le compte n'existe pas");
                            } else if (statusCode == 500) {
                                compteASupprimer.setStatusBFwordpress("erreur interne du serveur WP");
                            }

                        } catch (HttpClientErrorException.NotFound e) {
                            compteASupprimer.setStatusBFwordpress("le compte n'existe pas");
                        } catch (HttpServerErrorException.InternalServerError e) {
                            compteASupprimer.setStatusBFwordpress("erreur interne du serveur WP");
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                            System.out.println(e.getLocalizedMessage());
                            compteASupprimer.setStatusBFwordpress("erreur interne du serveur WP");
                            bugsCronService.SaveBugCron("Suppression compte dans BF Wordpress", e.getMessage() + "\n" + e.getLocalizedMessage());
                        }
                    }

                    //NE compte suppression
                    if (auteur.getNeWordpressID() != null && !compteASupprimer.getStatusNEwordpress().equals("compte supprimé")) {
                        // NE block. An author with users on several sites gets one DELETE per site
                        // per run, and later runs call only the sites not yet at "compte
                        // supprimé".
                        authHeader = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());

                        header.set(HttpHeaders.AUTHORIZATION, authHeader);

                        HttpEntity<Void> requestEntity = new HttpEntity<>(header);

                        final String deleteUserUrl = "https://ne.portail-b.example/wp-json/wp/v2/users/";

                        try {
                            ResponseEntity<String> response = restTemplate.exchange(deleteUserUrl + auteur.getNeWordpressID() + "?force=true&reassign=false", HttpMethod.DELETE, requestEntity, String.class);

                            int statusCode = response.getStatusCodeValue();
                            if (statusCode == 200) {
                                compteASupprimer.setStatusNEwordpress("compte supprimé");
                            } else if (statusCode == 404) {
                                compteASupprimer.setStatusNEwordpress("le compte n'existe pas");
                            } else if (statusCode == 500) {
                                compteASupprimer.setStatusNEwordpress("erreur interne du serveur WP");
                            }

                        } catch (HttpClientErrorException.NotFound e) {
                            compteASupprimer.setStatusNEwordpress("le compte n'existe pas");
                        } catch (HttpServerErrorException.InternalServerError e) {
                            compteASupprimer.setStatusNEwordpress("erreur interne du serveur WP");
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                            System.out.println(e.getLocalizedMessage());
                            compteASupprimer.setStatusNEwordpress("erreur interne du serveur WP");
                            bugsCronService.SaveBugCron("Suppression compte dans NE Wordpress", e.getMessage() + "\n" + e.getLocalizedMessage());
                        }
                    }

                    //CI compte suppression
                    if (auteur.getCiWordpressID() != null && !compteASupprimer.getStatusCIwordpress().equals("compte supprimé")) {
                        // CI block, with the same handling; its status is one of the sixteen the
                        // purge job requires to be settled.
                        authHeader = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());

                        header.set(HttpHeaders.AUTHORIZATION, authHeader);

                        HttpEntity<Void> requestEntity = new HttpEntity<>(header);

                        final String deleteUserUrl = "https://ci.portail-b.example/wp-json/wp/v2/users/";

                        try {
                            ResponseEntity<String> response = restTemplate.exchange(deleteUserUrl + auteur.getCiWordpressID() + "?force=true&reassign=false", HttpMethod.DELETE, requestEntity, String.class);

                            int statusCode = response.getStatusCodeValue();
                            if (statusCode == 200) {
                                compteASupprimer.setStatusCIwordpress("compte supprimé");
                            } else if (statusCode == 404) {
                                compteASupprimer.setStatusCIwordpress("le compte n'existe pas");
                            } else if (statusCode == 500) {
                                compteASupprimer.setStatusCIwordpress("erreur interne du serveur WP");
                            }

                        } catch (HttpClientErrorException.NotFound e) {
                            compteASupprimer.setStatusCIwordpress("le compte n'existe pas");
                        } catch (HttpServerErrorException.InternalServerError e) {
                            compteASupprimer.setStatusCIwordpress("erreur interne du serveur WP");
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                            System.out.println(e.getLocalizedMessage());
                            compteASupprimer.setStatusCIwordpress("erreur interne du serveur WP");
                            bugsCronService.SaveBugCron("Suppression compte dans CI Wordpress", e.getMessage() + "\n" + e.getLocalizedMessage());
                        }
                    }

                    //CD compte suppression
                    if (auteur.getCdWordpressID() != null && !compteASupprimer.getStatusCDwordpress().equals("compte supprimé")) {
                        // CD block. The status written here is read back under the CD name in the
                        // purge job's condition.
                        authHeader = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());

                        header.set(HttpHeaders.AUTHORIZATION, authHeader);

                        HttpEntity<Void> requestEntity = new HttpEntity<>(header);

                        final String deleteUserUrl = "https://cd.portail-b.example/wp-json/wp/v2/users/";

                        try {
                            ResponseEntity<String> response = restTemplate.exchange(deleteUserUrl + auteur.getCdWordpressID() + "?force=true&reassign=false", HttpMethod.DELETE, requestEntity, String.class);

                            int statusCode = response.getStatusCodeValue();
                            if (statusCode == 200) {
                                compteASupprimer.setStatusCDwordpress("compte supprimé");
                            } else if (statusCode == 404) {
                                compteASupprimer.setStatusCDwordpress("le compte n'existe pas");
                            } else if (statusCode == 500) {
                                compteASupprimer.setStatusCDwordpress("erreur interne du serveur WP");
                            }

                        } catch (HttpClientErrorException.NotFound e) {
                            compteASupprimer.setStatusCDwordpress("le compte n'existe pas");
                        } catch (HttpServerErrorException.InternalServerError e) {
                            compteASupprimer.setStatusCDwordpress("erreur interne du serveur WP");
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                            System.out.println(e.getLocalizedMessage());
                            compteASupprimer.setStatusCDwordpress("erreur interne du serveur WP");
                            bugsCronService.SaveBugCron("Suppression compte dans CD Wordpress", e.getMessage() + "\n" + e.getLocalizedMessage());
                        }
                    }

                    //CG compte suppression
                    if (auteur.getCgWordpressID() != null && !compteASupprimer.getStatusCGwordpress().equals("compte supprimé")) {
                        // CG block, with userPassci credentials and its own ID and status pair.
                        authHeader = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());

                        header.set(HttpHeaders.AUTHORIZATION, authHeader);

                        HttpEntity<Void> requestEntity = new HttpEntity<>(header);

                        final String deleteUserUrl = "https://cg.portail-b.example/wp-json/wp/v2/users/";

                        try {
                            ResponseEntity<String> response = restTemplate.exchange(deleteUserUrl + auteur.getCgWordpressID() + "?force=true&reassign=false", HttpMethod.DELETE, requestEntity, String.class);

                            int statusCode = response.getStatusCodeValue();
                            if (statusCode == 200) {
                                compteASupprimer.setStatusCGwordpress("compte supprimé");
                            } else if (statusCode == 404) {
                                compteASupprimer.setStatusCGwordpress("le compte n'existe pas");
                            } else if (statusCode == 500) {
                                compteASupprimer.setStatusCGwordpress("erreur interne du serveur WP");
                            }

                        } catch (HttpClientErrorException.NotFound e) {
                            compteASupprimer.setStatusCGwordpress("le compte n'existe pas");
                        } catch (HttpServerErrorException.InternalServerError e) {
                            compteASupprimer.setStatusCGwordpress("erreur interne du serveur WP");
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                            System.out.println(e.getLocalizedMessage());
                            compteASupprimer.setStatusCGwordpress("erreur interne du serveur WP");
                            bugsCronService.SaveBugCron("Suppression compte dans CG Wordpress", e.getMessage() + "\n" + e.getLocalizedMessage());
                        }
                    }

                    //MR compte suppression
                    if (auteur.getMrWordpressID() != null && !compteASupprimer.getStatusMRwordpress().equals("compte supprimé")) {
                        // MR block. A failure recorded here holds back the whole purge of this
                        // account until a later run succeeds.
                        authHeader = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());

                        header.set(HttpHeaders.AUTHORIZATION, authHeader);

                        HttpEntity<Void> requestEntity = new HttpEntity<>(header);

                        final String deleteUserUrl = "https://mr.portail-b.example/wp-json/wp/v2/users/";

                        try {
                            ResponseEntity<String> response = restTemplate.exchange(deleteUserUrl + auteur.getMrWordpressID() + "?force=true&reassign=false", HttpMethod.DELETE, requestEntity, String.class);

                            int statusCode = response.getStatusCodeValue();
                            if (statusCode == 200) {
                                compteASupprimer.setStatusMRwordpress("compte supprimé");
                            } else if (statusCode == 404) {
                                compteASupprimer.setStatusMRwordpress("le compte n'existe pas");
                            } else if (statusCode == 500) {
                                compteASupprimer.setStatusMRwordpress("erreur interne du serveur WP");
                            }

                        } catch (HttpClientErrorException.NotFound e) {
                            compteASupprimer.setStatusMRwordpress("le compte n'existe pas");
                        } catch (HttpServerErrorException.InternalServerError e) {
                            compteASupprimer.setStatusMRwordpress("erreur interne du serveur WP");
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                            System.out.println(e.getLocalizedMessage());
                            compteASupprimer.setStatusMRwordpress("erreur interne du serveur WP");
                            bugsCronService.SaveBugCron("Suppression compte dans MR Wordpress", e.getMessage() + "\n" + e.getLocalizedMessage());
                        }
                    }

                    //MG compte suppression
                    if (auteur.getMgWordpressID() != null && !compteASupprimer.getStatusMGwordpress().equals("compte supprimé")) {
                        // MG block, with the same handling as the other userPassci sites.
                        authHeader = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());

                        header.set(HttpHeaders.AUTHORIZATION, authHeader);

                        HttpEntity<Void> requestEntity = new HttpEntity<>(header);

                        final String deleteUserUrl = "https://mg.portail-b.example/wp-json/wp/v2/users/";

                        try {
                            ResponseEntity<String> response = restTemplate.exchange(deleteUserUrl + auteur.getMgWordpressID() + "?force=true&reassign=false", HttpMethod.DELETE, requestEntity, String.class);

                            int statusCode = response.getStatusCodeValue();
                            if (statusCode == 200) {
                                compteASupprimer.setStatusMGwordpress("compte supprimé");
                            } else if (statusCode == 404) {
                                compteASupprimer.setStatusMGwordpress("le compte n'existe pas");
                            } else if (statusCode == 500) {
                                compteASupprimer.setStatusMGwordpress("erreur interne du serveur WP");
                            }

                        } catch (HttpClientErrorException.NotFound e) {
                            compteASupprimer.setStatusMGwordpress("le compte n'existe pas");
                        } catch (HttpServerErrorException.InternalServerError e) {
                            compteASupprimer.setStatusMGwordpress("erreur interne du serveur WP");
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                            System.out.println(e.getLocalizedMessage());
                            compteASupprimer.setStatusMGwordpress("erreur interne du serveur WP");
                            bugsCronService.SaveBugCron("Suppression compte dans MG Wordpress", e.getMessage() + "\n" + e.getLocalizedMessage());
                        }
                    }

                    //TG compte suppression
                    if (auteur.getTgWordpressID() != null && !compteASupprimer.getStatusTGwordpress().equals("compte supprimé")) {
                        // TG block. Its bug label is "Suppression compte dans TG Wordpress", which
                        // identifies the site in the bug records.
                        authHeader = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());

                        header.set(HttpHeaders.AUTHORIZATION, authHeader);

                        HttpEntity<Void> requestEntity = new HttpEntity<>(header);

                        final String deleteUserUrl = "https://tg.portail-b.example/wp-json/wp/v2/users/";

                        try {
                            ResponseEntity<String> response = restTemplate.exchange(deleteUserUrl + auteur.getTgWordpressID() + "?force=true&reassign=false", HttpMethod.DELETE, requestEntity, String.class);

                            int statusCode = response.getStatusCodeValue();
                            if (statusCode == 200) {
                                compteASupprimer.setStatusTGwordpress("compte supprimé");
                            } else if (statusCode == 404) {
                                compteASupprimer.setStatusTGwordpress("le compte n'existe pas");
                            } else if (statusCode == 500) {
                                compteASupprimer.setStatusTGwordpress("erreur interne du serveur WP");
                            }

                        } catch (HttpClientErrorException.NotFound e) {
                            compteASupprimer.setStatusTGwordpress("le compte n'existe pas");
                        } catch (HttpServerErrorException.InternalServerError e) {
                            compteASupprimer.setStatusTGwordpress("erreur interne du serveur WP");
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                            System.out.println(e.getLocalizedMessage());
                            compteASupprimer.setStatusTGwordpress("erreur interne du serveur WP");
                            bugsCronService.SaveBugCron("Suppression compte dans TG Wordpress", e.getMessage() + "\n" + e.getLocalizedMessage());
                        }
                    }

                    //FR compte suppression
                    if (auteur.getFrWordpressID() != null && !compteASupprimer.getStatusFRwordpress().equals("compte supprimé")) {
                        // FR block. The ID getter and the status pair must name the same site,
                        // since the purge job reads the FR status under that name.
                        authHeader = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());

                        header.set(HttpHeaders.AUTHORIZATION, authHeader);

                        HttpEntity<Void> requestEntity = new HttpEntity<>(header);

                        final String deleteUserUrl = "https://fr.portail-b.example/wp-json/wp/v2/users/";

                        try {
                            ResponseEntity<String> response = restTemplate.exchange(deleteUserUrl + auteur.getFrWordpressID() + "?force=true&reassign=false", HttpMethod.DELETE, requestEntity, String.class);

                            int statusCode = response.getStatusCodeValue();
                            if (statusCode == 200) {
                                compteASupprimer.setStatusFRwordpress("compte supprimé");
                            } else if (statusCode == 404) {
                                compteASupprimer.setStatusFRwordpress("le compte n'existe pas");
                            } else if (statusCode == 500) {
                                compteASupprimer.setStatusFRwordpress("erreur interne du serveur WP");
                            }

                        } catch (HttpClientErrorException.NotFound e) {
                            compteASupprimer.setStatusFRwordpress("le compte n'existe pas");
                        } catch (HttpServerErrorException.InternalServerError e) {
                            compteASupprimer.setStatusFRwordpress("erreur interne du serveur WP");
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                            System.out.println(e.getLocalizedMessage());
                            compteASupprimer.setStatusFRwordpress("erreur interne du serveur WP");
                            bugsCronService.SaveBugCron("Suppression compte dans FR Wordpress", e.getMessage() + "\n" + e.getLocalizedMessage());
                        }
                    }

                    //CA compte suppression
                    if (auteur.getCaWordpressID() != null && !compteASupprimer.getStatusCAwordpress().equals("compte supprimé")) {
                        // CA block, with the same handling as the other userPassci sites.
                        authHeader = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());

                        header.set(HttpHeaders.AUTHORIZATION, authHeader);

                        HttpEntity<Void> requestEntity = new HttpEntity<>(header);

                        final String deleteUserUrl = "https://ca.portail-b.example/wp-json/wp/v2/users/";

                        try {
                            ResponseEntity<String> response = restTemplate.exchange(deleteUserUrl + auteur.getCaWordpressID() + "?force=true&reassign=false", HttpMethod.DELETE, requestEntity, String.class);

                            int statusCode = response.getStatusCodeValue();
                            if (statusCode == 200) {
                                compteASupprimer.setStatusCAwordpress("compte supprimé");
                            } else if (statusCode == 404) {
                                compteASupprimer.setStatusCAwordpress("le compte n'existe pas");
                            } else if (statusCode == 500) {
                                compteASupprimer.setStatusCAwordpress("erreur interne du serveur WP");
                            }

                        } catch (HttpClientErrorException.NotFound e) {
                            compteASupprimer.setStatusCAwordpress("le compte n'existe pas");
                        } catch (HttpServerErrorException.InternalServerError e) {
                            compteASupprimer.setStatusCAwordpress("erreur interne du serveur WP");
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                            System.out.println(e.getLocalizedMessage());
                            compteASupprimer.setStatusCAwordpress("erreur interne du serveur WP");
                            bugsCronService.SaveBugCron("Suppression compte dans CA Wordpress", e.getMessage() + "\n" + e.getLocalizedMessage());
                        }
                    }

                    //CM compte suppression
                    if (auteur.getCmWordpressID() != null && !compteASupprimer.getStatusCMwordpress().equals("compte supprimé")) {
                        // CM block, the last of the sixteen sites handled for each author.
                        authHeader = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());

                        header.set(HttpHeaders.AUTHORIZATION, authHeader);

                        HttpEntity<Void> requestEntity = new HttpEntity<>(header);

                        final String deleteUserUrl = "https://cm.portail-b.example/wp-json/wp/v2/users/";

                        try {
                            ResponseEntity<String> response = restTemplate.exchange(deleteUserUrl + auteur.getCmWordpressID() + "?force=true&reassign=false", HttpMethod.DELETE, requestEntity, String.class);

                            int statusCode = response.getStatusCodeValue();
                            if (statusCode == 200) {
                                compteASupprimer.setStatusCMwordpress("compte supprimé");
                            } else if (statusCode == 404) {
                                compteASupprimer.setStatusCMwordpress("le compte n'existe pas");
                            } else if (statusCode == 500) {
                                compteASupprimer.setStatusCMwordpress("erreur interne du serveur WP");
                            }

                        } catch (HttpClientErrorException.NotFound e) {
                            compteASupprimer.setStatusCMwordpress("le compte n'existe pas");
                        } catch (HttpServerErrorException.InternalServerError e) {
                            compteASupprimer.setStatusCMwordpress("erreur interne du serveur WP");
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                            System.out.println(e.getLocalizedMessage());
                            compteASupprimer.setStatusCMwordpress("erreur interne du serveur WP");
                            bugsCronService.SaveBugCron("Suppression compte dans CM Wordpress", e.getMessage() + "\n" + e.getLocalizedMessage());
                        }
                    }

                    // The record is saved once per author after all sixteen sites, carrying every
                    // status set in this run.
                    compteASupprimerRepository.save(compteASupprimer);
                }
            }

            auteurRepository.saveAll(auteurs);
        }

    }

    /**
     * Runs at second 9 of minutes 0, 18, 36 and 54 of each hour, in the server's time zone. For
     * each record still marked asupprimer, it removes the account's local data only once all
     * sixteen site statuses are "compte supprimé" or "le compte n'existe pas". Otherwise the
     * record waits for a later run.
     */
    @Transactional
    @Scheduled(cron = "9 */18 * * * *")
    public void SupprimerAuteursSpeakyfree() throws IOException {

        List<CompteASupprimer> compteASupprimers = compteASupprimerRepository.findByAsupprimer(true);

        if (!compteASupprimers.isEmpty()) {
            // These two strings must match exactly the values written by SupprimerAuteurWP, or no
            // account ever qualifies.
            String CS = "compte supprimé";
            String CEP = "le compte n'existe pas";

            Boolean compteSupprimePartout;

            for (CompteASupprimer c : compteASupprimers) {
                // Any status left at another value holds the whole purge back. That includes the
                // server-error value and the initial value for a site where the author had no
                // WordPress ID. A null status throws NullPointerException and rolls back the
                // entire run.
                compteSupprimePartout = (c.getStatusSNwordpress().equals(CS) || c.getStatusSNwordpress().equals(CEP)) &&
                        (c.getStatusGNwordpress().equals(CS) || c.getStatusGNwordpress().equals(CEP)) &&
                        (c.getStatusBFwordpress().equals(CS) || c.getStatusBFwordpress().equals(CEP)) &&
                        (c.getStatusCDwordpress().equals(CS) || c.getStatusCDwordpress().equals(CEP)) &&
                        (c.getStatusCAwordpress().equals(CS) || c.getStatusCAwordpress().equals(CEP)) &&
                        (c.getStatusBJwordpress().equals(CS) || c.getStatusBJwordpress().equals(CEP)) &&
                        (c.getStatusCGwordpress().equals(CS) || c.getStatusCGwordpress().equals(CEP)) &&
                        (c.getStatusCIwordpress().equals(CS) || c.getStatusCIwordpress().equals(CEP)) &&
                        (c.getStatusCMwordpress().equals(CS) || c.getStatusCMwordpress().equals(CEP)) &&
                        (c.getStatusFRwordpress().equals(CS) || c.getStatusFRwordpress().equals(CEP)) &&
                        (c.getStatusGAwordpress().equals(CS) || c.getStatusGAwordpress().equals(CEP)) &&
                        (c.getStatusMGwordpress().equals(CS) || c.getStatusMGwordpress().equals(CEP)) &&
                        (c.getStatusMLwordpress().equals(CS) || c.getStatusMLwordpress().equals(CEP)) &&
                        (c.getStatusMRwordpress().equals(CS) || c.getStatusMRwordpress().equals(CEP)) &&
                        (c.getStatusNEwordpress().equals(CS) || c.getStatusNEwordpress().equals(CEP)) &&
                        (c.getStatusTGwordpress().equals(CS) || c.getStatusTGwordpress().equals(CEP));

                // Dependent data is deleted first and the author row last, all in this method's
                // transaction. Any exception, such as an IOException from a photo deletion, rolls
                // back the database changes of every account purged in this run. The record itself
                // is kept with asupprimer cleared, which is flushed at commit because it is a
                // managed entity, so each account is purged once.
                if (compteSupprimePartout) {
                    //Supprimer les connexions
                    connexionRepository.deleteByUsername(c.getUsername());

                    //supprimer les photos d'identités
                    Optional<Auteur> auteur = auteurRepository.findById(c.getCompteID());
                    // The author row may already be missing; the photos are then skipped, while
                    // the remaining deletions still run by id.
                    if (auteur.isPresent()) {
                        // Each identity document is deleted only when its stored name is neither
                        // null nor empty.
                        if (auteur.get().getPiece() != null && !Objects.equals(auteur.get().getPiece(), "")) {
                            photoService.deletePhotoIdentite(auteur.get().getPiece());
                        }
                        if (auteur.get().getAutrepiece() != null && !Objects.equals(auteur.get().getAutrepiece(), "")) {
                            photoService.deletePhotoIdentite(auteur.get().getAutrepiece());
                        }
                    }

                    //Supprimer les modepaiements
                    modePaiementRepository.deleteByAuteurID(c.getCompteID());

                    //Supprimer les paiements
                    paiementRepository.deleteByAuteurID(c.getCompteID());

                    // Role comes from the record, not the author. "contributeur" removes articles
                    // through articleService plus contributor points; "ami" removes
                    // recommandations, friend recommandations and friend points; any other role
                    // removes neither.
                    if (c.getRole().equals("contributeur")) {
                        // deleteArticles is called only with a non-empty id list; a contributor
                        // without articles still has its points removed.
                        List<Long> idsArticles = articleRepository.findIdByAuteurID(c.getCompteID());
                        //Supprimer les articles
                        if (!idsArticles.isEmpty()) {
                            articleService.deleteArticles(idsArticles);
                        }

                        //Supprimer les points contributeurs
                        pointsContributeurRepository.deleteByContributeurid(c.getCompteID());
                    }
                    //Supprimer les recommandations et pointsami
                    else if (c.getRole().equals("ami")) {
                        //Supprimer les recommandations
                        recommandationRepository.deleteByAuteurid(c.getCompteID());

                        //Supprimer les recommandations a un ami
                        recommandationAunAmiRepository.deleteByAmiID(c.getCompteID());

                        //Supprimer les pointsami
                        pointsAmiRepository.deleteByAmiId(c.getCompteID());
                    }


                    //Supprimer le compte
                    auteurRepository.deleteById(c.getCompteID());

                    //remettre asupprimer à faux
                    c.setAsupprimer(false);
                }
            }
        }

    }

    /**
     * Opens a session as the named author. It loads the author's user details, puts an
     * authentication built from them into the current thread's security context, issues a JWT and
     * records a connexion. Returns null when no author has that username.
     */
    @Transactional
    public UserInfoResponse SeConnecterAuCompteAuteur(String username, String pwd) {
        Auteur auteur = auteurRepository.findByUsername(username);

        if (auteur == null) {
            return null;
        }

        UserDetails userDetails = userDetailsService.loadUserByUsername(username);

        // The three-argument constructor yields a token already marked authenticated, carrying the
        // user's authorities, with a null credentials slot.
        UsernamePasswordAuthenticationToken authentication = new UsernamePasswordAuthenticationToken(userDetails, null, userDetails.getAuthorities());

        SecurityContextHolder.getContext().setAuthentication(authentication);

        // The token is built from the username, the stored password hash taken from the user
        // details, and the author id.
        String token = jwtUtils.generateTokenFromUsername(userDetails.getUsername(), userDetails.getPassword(), auteur.getId());

        Date date = new Date();
        UserInfoResponse userInfoResponse = new UserInfoResponse();

        // The lookup uses the lowercased username and the timestamp just taken, so a row is reused
        // only when one was stored with that same username and instant. Otherwise a new "Connecté"
        // connexion starting now is saved.
        Connexion con = connexionRepository.findFirstByUsernameAndDateConnexion(username.toLowerCase(), date);

        if (con == null) {
            Connexion connexion = new Connexion();
            connexion.setUsername(username.toLowerCase());
            connexion.setToken(token);
            connexion.setDebutSession(date);
            connexion.setResultat("Connecté");
            connexion.setDateConnexion(date);
            connexion.setBug(false);

            Connexion connexion1 = connexionRepository.save(connexion);

            // Either way the response carries the fresh token and the connexion id, the value
            // Deconnexion takes to close the session.
            userInfoResponse = new UserInfoResponse(token, auteur, 86400000, connexion1.getId());

        } else {
            userInfoResponse = new UserInfoResponse(token, auteur, 86400000, con.getId());
        }

        return userInfoResponse;
    }

    /**
     * Lists every author whose role is not "admin", mapped to AuteurPwdDTO. When there are none it
     * returns null instead of an empty response, so callers must handle null.
     */
    public ResponseEntity<List<AuteurPwdDTO>> getAllAuteurPwdDtos() throws JsonProcessingException {

        List<Auteur> auteurs = auteurRepository.findByRoleNot("admin");

        if (!auteurs.isEmpty()) {
            List<AuteurPwdDTO> auteurPwdDTOS = auteurMapper.AuteursToAuteurPwdDTO(auteurs);

            final long contentLength = mapper.writeValueAsString(auteurPwdDTOS).getBytes(StandardCharsets.UTF_8).length;

            final HttpHeaders headers = new HttpHeaders();
            headers.setContentLength(contentLength);

            return ResponseEntity
                    .ok()
                    .headers(headers)
                    .body(auteurPwdDTOS);

        } else {
            return null;
        }
    }

    /**
     * Emits one entry per article in the table, all statuses included and in repository order.
     * Each entry pairs the status with the creation date formatted as dd/MM/yyyy HH:mm:ss in the
     * JVM's default time zone.
     */
    public ResponseEntity<List<DashbordStats>> getAdminDashboardStats() throws JsonProcessingException {
        List<Article> articles = articleRepository.findAll();
        List<DashbordStats> dashbordStats = new ArrayList<>();

        // SimpleDateFormat is not thread-safe, so a new one is created per call instead of being
        // shared in a field.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        if (!articles.isEmpty()) {
            for (int i = 0; i < articles.size(); i++) {
                // A null dateCreation makes format throw, which fails the whole response rather
                // than skipping the article.
                DashbordStats dashbordStats1 = new DashbordStats(articles.get(i).getStatus(), format.format(articles.get(i).getDateCreation()));

                dashbordStats.add(dashbordStats1);
            }

        }

        final long contentLength = mapper.writeValueAsString(dashbordStats).getBytes(StandardCharsets.UTF_8).length;

        final HttpHeaders headers = new HttpHeaders();
        headers.setContentLength(contentLength);

        return ResponseEntity
                .ok()
                .headers(headers)
                .body(dashbordStats);
    }

    /**
     * Reports view statistics for published articles only ("Validé (en ligne)"), newest first. An
     * empty result still yields an empty JSON array.
     */
    public ResponseEntity<List<StatistiquesArticle>> getAdminStatistiques() throws IOException {
        List<Article> articles = articleRepository.findByStatusOrderByDateCreationDesc("Validé (en ligne)");
        List<StatistiquesArticle> statistiquesArticles = new ArrayList<>();

        if (!articles.isEmpty()) {

            for (Article article : articles) {
                StatistiquesArticle s = new StatistiquesArticle();

                s.setLienarticle(article.getLink());
                s.setTitrearticle(article.getTitre());
                s.setCategorie(article.getCategorie());
                s.setDateCreation(article.getDateCreation());
                // pageViews and dateDerniereVue are copied as stored; this method does not count
                // views.
                s.setPageViews(article.getPageViews());
                s.setDateDerniereVue(article.getDateDerniereVue());

                statistiquesArticles.add(s);
            }

        }


        final long contentLength = mapper.writeValueAsString(statistiquesArticles).getBytes(StandardCharsets.UTF_8).length;

        final HttpHeaders headers = new HttpHeaders();
        headers.setContentLength(contentLength);

        return ResponseEntity
                .ok()
                .headers(headers)
                .body(statistiquesArticles);
    }

    /**
     * Delegates the listing to BugService and only adds the Content-Length header.
     */
    @Transactional
    public ResponseEntity<List<Bugs>> getAllBugs() throws JsonProcessingException {
        List<Bugs> bugsList = bugService.getAllBugs();

        final long contentLength = mapper.writeValueAsString(bugsList).getBytes(StandardCharsets.UTF_8).length;

        final HttpHeaders headers = new HttpHeaders();
        headers.setContentLength(contentLength);

        return ResponseEntity
                .ok()
                .headers(headers)
                .body(bugsList);
    }

    /**
     * Returns one page of 20 recommandations, newest first, together with the total page count.
     * pageNumber is zero-based: with 45 recommandations there are 3 pages, page 2 holds 5 entries,
     * and page 3 is empty, so this method returns null for it. A negative pageNumber makes
     * PageRequest.of throw IllegalArgumentException.
     */
    @Transactional
    public ResponseEntity<RecommandationAdminDTO> getAllRecommandations(int pageNumber) throws JsonProcessingException {

        Pageable pageable = PageRequest.of(pageNumber, 20);

        Page<Recommandation> page = recommandationRepository.findAllByOrderByDateCreationDesc(pageable);

        List<Recommandation> recommandations = page.getContent();

        if (!recommandations.isEmpty()) {

            // Mapping happens only for a non-empty page.
            List<RecommandationAdmin> recommandationAdmins = recommandationMapper.RecommandationsToRecommandationAdmin(recommandations);

            RecommandationAdminDTO recommandationAdminDTO = new RecommandationAdminDTO();
            recommandationAdminDTO.setRecommandations(recommandationAdmins);
            // totalPages lets the client stop before requesting a page past the end, which would
            // return null.
            recommandationAdminDTO.setTotalPages(page.getTotalPages());

            final long contentLength = mapper.writeValueAsString(recommandationAdminDTO).getBytes(StandardCharsets.UTF_8).length;

            final HttpHeaders headers = new HttpHeaders();
            headers.setContentLength(contentLength);

            return ResponseEntity
                    .ok()
                    .headers(headers)
                    .body(recommandationAdminDTO);

        }

        return null;
    }

}
