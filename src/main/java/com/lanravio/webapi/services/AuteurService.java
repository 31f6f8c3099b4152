/*
 * Manages author accounts end to end: sign-up through an email token or an SMS code, login with
 * the real or the control password, JWT issuance with a Connexion log row, profile and
 * identity-document updates, dashboard statistics, and copying accounts to WordPress back offices.
 * Each of the three account-creation methods saves an Auteur, adds a FusionCompteWPSpeaky row of
 * type "WP-DEV" and sends a creation mail; the sign-up checks consult that registry. Profile
 * updates only raise the arepliquer and amodifierWP flags, and scheduled jobs later push flagged
 * accounts to the WordPress users endpoint over RestTemplate. Every method returning a
 * ResponseEntity sets Content-Length from its own Jackson serialization of the body.
 */
package com.lanravio.webapi.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanravio.webapi.LesDTOs.CompteWP;
import com.lanravio.webapi.LesDTOs.CountryDTO;
import com.lanravio.webapi.LesDTOs.DashboardAmiDTO;
import com.lanravio.webapi.LesDTOs.DashboardContributeurDTO;
import com.lanravio.webapi.LesDTOs.UsernamePassword;
import com.lanravio.webapi.LesDTOs.WhatsappDTO;
import com.lanravio.webapi.dto.CompteWordpress;
import com.lanravio.webapi.dto.DashbordStats;
import com.lanravio.webapi.dto.VerifCode;
import com.lanravio.webapi.entities.Article;
import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.Connexion;
import com.lanravio.webapi.entities.FusionCompteWPSpeaky;
import com.lanravio.webapi.entities.PointsAmi;
import com.lanravio.webapi.entities.Recommandation;
import com.lanravio.webapi.enumeration.SubdomainsPaysEnum;
import com.lanravio.webapi.repositories.ArticleRepository;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.ConnexionRepository;
import com.lanravio.webapi.repositories.FusionCompteWPSpeakyRepository;
import com.lanravio.webapi.repositories.PointsAmiRepository;
import com.lanravio.webapi.repositories.RecommandationRepository;
import com.lanravio.webapi.response.UserInfoResponse;
import com.lanravio.webapi.security.jwt.JwtUtils;
import com.lanravio.webapi.security.services.UserDetailsImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.mail.MessagingException;

import net.coobird.thumbnailator.Thumbnails;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;

@Service
public class AuteurService {
    /**
     * Directory that receives uploaded identity documents. The UpdateIdentite methods resolve
     * their generated file names against it, and only the bare file name is stored on the Auteur,
     * so moving this directory orphans every stored name.
     */
    private final Path rootIdentites = Paths.get("/home/appuser/staging.example/Identites");
    /**
     * Semicolon-separated file read only by FusionnerComptesWPDev. Each row must hold a dd/MM/yyyy
     * date, then a username, then an account type, in that column order.
     */
    private final String fusionBDDFilePath = "/home/appuser/staging.example/SpringBoot/Fusion_BDD_GLOBAL_WP_DEV_SPEAKY_comptes_traites_ok_08_04_2024.csv";
    /**
     * Timestamp pattern used to build identity-document file names. It contains a space and
     * colons, and these end up inside the names written under rootIdentites. Its resolution is one
     * second, which matters for collisions in the upload methods.
     */
    private final String dateFormat = "dd-MM-yyyy HH:mm:ss";
    /**
     * Used only by getAuteurWithPiecesByID, to swap stored identity file names for whatever
     * getPhotoIdentite returns.
     */
    @Autowired
    private PhotoService photoService;

    /**
     * Sends the account-validation, password-reset, creation and profile mails. Its string results
     * are passed straight back to callers by the validation and reset methods.
     */
    @Autowired
    private MailService mailService;

    @Autowired
    private AuteurRepository auteurRepository;

    @Autowired
    private ConnexionRepository connexionRepository;

    /**
     * Runs the standard Spring Security check in the real-password login paths. The code also
     * checks the password itself with BCrypt beforehand, so the same check happens twice.
     */
    @Autowired
    AuthenticationManager authenticationManager;

    /**
     * Issues session tokens, reset tokens and sign-up tokens, and validates them. The sign-up
     * token carries username, password and country, which VerifEmailValidationTokenAndSaveAuteur
     * reads back.
     */
    @Autowired
    JwtUtils jwtUtils;

    @Autowired
    private ArticleRepository articleRepository;

    @Autowired
    private PointsAmiRepository pointsAmiRepository;

    /**
     * Encodes the real passwords and the control passwords. Every password comparison in this
     * class goes through its matches method against the stored hash.
     */
    @Autowired
    private  BCryptPasswordEncoder bCryptPasswordEncoder;

    /**
     * Performs every call to the WordPress REST users endpoints, both POST for creation and PUT
     * for profile changes.
     */
    @Autowired
    private RestTemplate restTemplate;

    /**
     * Records a failure message when a scheduled job's outer catch fires, so cron errors are kept
     * beyond the console output.
     */
    @Autowired
    private BugsCronService bugsCronService;

    @Autowired
    private SmsService smsService;

    @Autowired
    private RecommandationRepository recommandationRepository;

    /**
     * Used only on the control-password login path, where the AuthenticationManager is bypassed
     * and the user details are loaded directly.
     */
    @Autowired
    private UserDetailsService userDetailsService;
    /**
     * Registry of usernames. The SMS and email sign-up checks test existence here rather than in
     * the Auteur table. It is filled by the CSV import and by each of the account-creation
     * methods.
     */
    @Autowired
    private FusionCompteWPSpeakyRepository fusionCompteWPSpeakyRepository;

    /**
     * Credentials for every back office other than SN. They are Base64-encoded into a Basic
     * Authorization header, using the platform default charset of getBytes.
     */
    @Value("${auteur.wordpress.userpassci}")
    String userPassci;
    /**
     * Credentials for the SN back office, encoded into a Basic header the same way as userPassci.
     */
    @Value("${auteur.wordpress.userpass}")
    String userPass;

    /**
     * Imports the CSV at fusionBDDFilePath into the username registry, keeping only the first row
     * seen for each username. Any exception, including one from a single malformed row, is caught
     * and printed. Because saving happens only after the whole file is read, one bad row leaves
     * the registry untouched.
     */
    @Transactional
    public void FusionnerComptesWPDev(){
        try {
            // No header row is skipped. A first line whose first field is not a dd/MM/yyyy date
            // throws ParseException, which ends the import with nothing saved.
            try (BufferedReader reader = new BufferedReader(new FileReader(fusionBDDFilePath))) {
                String line;
                List<FusionCompteWPSpeaky> fusionCompteWPSpeakyList = new ArrayList<>();
                while ((line = reader.readLine()) != null) {
                    System.out.println(line);
                    // A line with fewer than three fields throws ArrayIndexOutOfBoundsException
                    // when values[2] is read, which aborts the import like a parse error. Extra
                    // fields are ignored.
                    String[] values = line.split(";");
                    FusionCompteWPSpeaky fusionCompteWPSpeaky = new FusionCompteWPSpeaky();
                    fusionCompteWPSpeaky.setTypedecompte(values[2]);
                    fusionCompteWPSpeaky.setUsername(values[1]);
                    // A new parser is built for every row. SimpleDateFormat is lenient by default,
                    // so an out-of-range day such as 32 rolls over into the next month instead of
                    // failing.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    fusionCompteWPSpeaky.setDate(sdf.parse(values[0]));
                    fusionCompteWPSpeakyList.add(fusionCompteWPSpeaky);
                }
                List<String> usernames = new ArrayList<>();
                for (int i=0; i<fusionCompteWPSpeakyList.size(); i++) {
                    usernames.add(fusionCompteWPSpeakyList.get(i).getUsername());
                }
                // The LinkedHashSet drops duplicate usernames but keeps first-seen order. For
                // example, rows for a, b, a give the list [a, b]. The comparison is
                // case-sensitive, so "A" and "a" both survive.
                LinkedHashSet<String> usernamessansdoublons = new LinkedHashSet<>(usernames);
                List<String> usernamessansdoublonsList = new ArrayList<>(usernamessansdoublons);
                List<FusionCompteWPSpeaky> fusionCompteWPSpeakies = new ArrayList<>();
                // For each distinct username, the scan stops at the first matching row. With rows
                // (d1,a), (d2,b), (d3,a), the rows for d1 and d2 are kept and the later duplicate
                // for a is dropped. The cost is distinct names times rows.
                for (int i=0; i<usernamessansdoublonsList.size(); i++){
                    for (int j=0; j<fusionCompteWPSpeakyList.size(); j++){
                        if (usernamessansdoublonsList.get(i).equals(fusionCompteWPSpeakyList.get(j).getUsername())){
                            fusionCompteWPSpeakies.add(fusionCompteWPSpeakyList.get(j));
                            break;
                        }
                    }
                }
                fusionCompteWPSpeakyRepository.saveAll(fusionCompteWPSpeakies);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs at second 7 of every fifth minute, in GMT. It pushes name and email changes for authors
     * flagged amodifierWP to the SN back office, using the stored wordpressID, and then clears the
     * flag.
     */
    @Scheduled(cron = "7 */5 * * * *", zone = "GMT")
    @Transactional
    public void UpdateAuteursToWP(){
        try {
            List<Auteur> auteurList = auteurRepository.findByAmodifierWP(true);
            if (!auteurList.isEmpty()){
                for (Auteur auteur: auteurList){
                    CompteWP compte = new CompteWP();
                    compte.setFirst_name(auteur.getFirst_name());
                    compte.setLast_name(auteur.getLast_name());
                    compte.setName(auteur.getName());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    // The email sent to WordPress is prefixed with "PL-", the creation date as
                    // dd/MM/yyyy, and a dash, then the stored email. An author with no email gets
                    // one built from the username and the phone-account domain, but only when
                    // creerpar is "téléphone"; otherwise no email is sent in the payload.
                    if (auteur.getEmail()!=null){
                        String email = "PL-"+simpleDateFormat.format(auteur.getDateCreation())+"-"+auteur.getEmail();
                        compte.setEmail(email);
                    }
                    else {
                        // A null creerpar here throws NullPointerException. That exception lands
                        // in the outer catch, so no author in this batch is saved.
                        if(auteur.getCreerpar().equals("téléphone")){
                            String email = "PL-"+simpleDateFormat.format(auteur.getDateCreation())+"-"+auteur.getUsername()+"@newsportal.example";
                            compte.setEmail(email);
                        }
                    }
                    HttpHeaders header = new HttpHeaders();
                    String authHeader = "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes());
                    header.set("Authorization",authHeader);
                    HttpEntity<CompteWP> requestEntity = new HttpEntity<>(compte,header);
                    // This is a PUT on the SN users endpoint for this author's wordpressID. Any
                    // exception skips the remaining authors and the saveAll. Authors already sent
                    // in this run therefore keep their flag and are sent again on the next run.
                    String body = restTemplate.exchange("https://sn.newsportal.example/wp-json/wp/v2/users/"+auteur.getWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                    auteur.setAmodifierWP(false);
                }
                // Persists the cleared amodifierWP flags for the whole batch. It is reached only
                // if every PUT succeeded.
                auteurRepository.saveAll(auteurList);
            }
        }
        catch (Exception e){
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron de modification du profil d'un compte dans Wordpress",e.getMessage());
        }
    }

    /**
     * Runs every two minutes at second 0, in GMT. It creates an SN WordPress account for each
     * author flagged arepliquer, stores the returned id as wordpressID and clears the flag.
     */
    @Transactional
    @Scheduled(cron = "0 */2 * * * *", zone = "GMT")
    public void RepliquerComptesSnWordpress(){
        try {
            List<Auteur> auteurs = auteurRepository.findByArepliquer(true);
            if (!auteurs.isEmpty()) {
                for (Auteur auteur : auteurs) {
                    HttpHeaders headers = new HttpHeaders();
                    String authHeader = "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes());
                    String authHeaderci = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());
                    headers.set("Authorization", authHeader);
                    HttpEntity<?> requestEntity = new HttpEntity<>(headers);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    HttpHeaders headers1 = new HttpHeaders();
                    headers1.set("Authorization", authHeaderci);
                    CompteWordpress compteWordpress = new CompteWordpress();
                    // Unlike UpdateAuteursToWP, this email is built from the username, not the
                    // stored email. The phone-account domain is appended only for accounts whose
                    // creerpar is "téléphone".
                    String email = "PL-" + sdf.format(auteur.getDateCreation()) + "-"+auteur.getUsername();
                    if (auteur.getCreerpar().equals("téléphone")) {
                        email = email+"@newsportal.example";
                    }
                    compteWordpress.setEmail(email);
                    compteWordpress.setUsername(auteur.getUsername());
                    // The password sent is whatever is stored on the Auteur. The account-creation
                    // methods in this class store it already BCrypt-encoded.
                    compteWordpress.setPassword(auteur.getPassword());
                    HttpEntity<CompteWordpress> compteWordpressHttpEntity = new HttpEntity<>(compteWordpress, headers);
                    // The try is per author. A failed POST is only printed, the author keeps
                    // arepliquer true and is retried in two minutes, and the loop moves on to the
                    // other authors.
                    try {
                        CompteWordpress compteWordpressCree = restTemplate.exchange("https://sn.newsportal.example/wp-json/wp/v2/users", HttpMethod.POST, compteWordpressHttpEntity, CompteWordpress.class).getBody();
                        // The id returned by WordPress becomes wordpressID. Dereferencing a null
                        // response body would throw here, inside the per-author catch.
                        auteur.setWordpressID(compteWordpressCree.getId());
                        auteur.setArepliquer(false);
                    } catch (Exception e) {
                        System.out.println("Compte : "+auteur.getUsername());
                        System.out.println("Back office  : https://sn.newsportal.example/wp-json/wp/v2/users");
                        System.out.println(e.getMessage());
                    }
                }
                // Saves every author in the batch. Those whose POST failed are saved unchanged,
                // which keeps their flag set for the next run.
                auteurRepository.saveAll(auteurs);
            }
        }
        catch (Exception e){
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron de réplication des comptes vers le back office Wordpress SN",e.getMessage());
        }
    }

    /**
     * Runs at second 10 of every fourth minute, in GMT. It creates accounts on the back offices
     * other than SN and records each returned id in the matching per-country field through
     * AffecterWPid.
     */
    @Transactional
    @Scheduled(cron = "10 */4 * * * *", zone = "GMT")
    public void RepliquerComptesAutresWordpress(){
        try {
            // The derived query takes only two arguments: false for arepliquer and "contributeur"
            // for role. All the remaining conditions are null or non-null tests on the SN and
            // per-country WordPress ID columns.
            List<Auteur> auteurs = auteurRepository.findByArepliquerAndRoleAndWordpressIDIsNotNullAndBjWordpressIDIsNullOrBfWordpressIDIsNullOrCiWordpressIDIsNullOrGnWordpressIDIsNullOrMlWordpressIDIsNullOrNeWordpressIDIsNullOrTgWordpressIDIsNullOrCdWordpressIDIsNullOrCmWordpressIDIsNullOrGaWordpressIDIsNullOrMrWordpressIDIsNullOrCgWordpressIDIsNullOrMgWordpressIDIsNullOrFrWordpressIDIsNullOrCaWordpressIDIsNull(false,"contributeur");
            if (!auteurs.isEmpty()) {
                for (Auteur auteur : auteurs) {
                    String authHeaderci = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    HttpHeaders headers1 = new HttpHeaders();
                    headers1.set("Authorization", authHeaderci);
                    CompteWordpress compteWordpress = new CompteWordpress();
                    String email = "PL-" + sdf.format(auteur.getDateCreation()) + "-"+auteur.getUsername();
                    if (auteur.getCreerpar().equals("téléphone")) {
                        email = email+"@newsportal.example";
                    }
                    compteWordpress.setEmail(email);
                    compteWordpress.setUsername(auteur.getUsername());
                    compteWordpress.setPassword(auteur.getPassword());
                    // Every SubdomainsPaysEnum constant is tried except the one whose subdomain
                    // string equals the SN base address. That string comparison is what excludes
                    // SN, so changing that value in the enum would make SN receive a second POST
                    // here.
                    for (SubdomainsPaysEnum subdomain : SubdomainsPaysEnum.values()) {
                        if (!subdomain.getSubdomain().equals("https://sn.newsportal.example")) {
                            HttpEntity<CompteWordpress> compteWordpressHttpEntity = new HttpEntity<>(compteWordpress, headers1);
                            System.out.println(subdomain.getSubdomain());
                            // A failure on one back office is printed and the loop continues with
                            // the next subdomain. The field for that country stays null, while
                            // successful ids are still stored on the same Auteur.
                            try {
                                CompteWordpress compteWordpressCree = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users", HttpMethod.POST, compteWordpressHttpEntity, CompteWordpress.class).getBody();
                                AffecterWPid(subdomain, auteur, compteWordpressCree.getId());
                            } catch (Exception e) {
                                System.out.println("Compte : "+auteur.getUsername());
                                System.out.println("Back office  : "+subdomain.getSubdomain());
                                System.out.println(e.getMessage());
                            }
                        }
                    }
                }
                // Persists whatever per-country IDs were assigned in this run, for all authors at
                // once. Because the per-subdomain catch swallows errors, this line is reached even
                // when every POST failed.
                auteurRepository.saveAll(auteurs);
            }
        }
        catch (Exception e){
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron de réplication des comptes vers les back offices Wordpress",e.getMessage());
        }
    }

    /**
     * Runs daily at 10:03:00 with no zone attribute, so it uses the server's default time zone. It
     * gives every non-admin a new 15-character control password, storing the plain value and its
     * BCrypt hash. getAuteurByUsernameAndPwd accepts that hash, so each run makes the previous
     * control password stop working.
     */
    @Transactional
    @Scheduled(cron = "0 3 10 * * *")
    public void genererPasswordControle() {
        List<Auteur> auteurs = auteurRepository.findByRoleNot("admin");
        if (!auteurs.isEmpty()){
            for (Auteur auteur: auteurs){
                String pwdcontrol = generateRandomString(15);
                auteur.setPasswordcontrole(pwdcontrol);
                auteur.setPasswordcontroleEncrypted(bCryptPasswordEncoder.encode(pwdcontrol));
            }
            auteurRepository.saveAll(auteurs);
        }
    }

    /**
     * Marks the first author with this WhatsApp number as having code1234 sent. The DTO answer is
     * "OK" on success or "auteurnonexists", and it echoes the number either way.
     */
    public WhatsappDTO enregistrer1234(String numwhatsapp) {
        Auteur auteur = auteurRepository.findFirstByNumwhatsapp(numwhatsapp);
        WhatsappDTO whatsappDTO = new WhatsappDTO();
        if (auteur != null){
            auteur.setCode1234envoyer(true);
            auteurRepository.save(auteur);
            whatsappDTO.setNumero(numwhatsapp);
            whatsappDTO.setReponse("OK");
            return whatsappDTO;
        }
        else {
            whatsappDTO.setNumero(numwhatsapp);
            whatsappDTO.setReponse("auteurnonexists");
            return whatsappDTO;
        }

    }

    /**
     * Reports the code1234envoyer flag that enregistrer1234 sets. An unknown id throws
     * NoSuchElementException from get(), and a null flag throws NullPointerException when it is
     * unboxed.
     */
    public Boolean verifiercode1234(Long amiID) {
        Auteur ami = auteurRepository.findById(amiID).get();
        if (ami.getCode1234envoyer()){
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Logs in an unblocked account with role "admin", matched on the lowercased login. It returns
     * null both for an unknown login and for a wrong password. Each outcome writes a Connexion row
     * with a result text, unless a row for that username with the exact same timestamp already
     * exists.
     */
    @Transactional
    public UserInfoResponse ConnecterAdmin(String login, String pwd) {
        Auteur admin = auteurRepository.findByUsernameAndBloquerAndRole(login.toLowerCase(),false,"admin");
        if (admin == null){
            Date date = new Date();
            // The date was just created, so this lookup finds a row only if one was stored for
            // this username at an identical timestamp. In practice nearly every attempt adds a new
            // row.
            Connexion con = connexionRepository.findFirstByUsernameAndDateConnexion(login.toLowerCase(),date);
            if (con == null) {
                Connexion connexion = new Connexion();
                connexion.setUsername(login.toLowerCase());
                connexion.setResultat("Login admin incorrect");
                connexion.setDateConnexion(date);
                connexionRepository.save(connexion);
            }
            return null;
        }
        else {
            if (bCryptPasswordEncoder.matches(pwd, admin.getPassword())) {
                Authentication authentication = authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(login.toLowerCase(), pwd));
                SecurityContextHolder.getContext().setAuthentication(authentication);
                UserDetailsImpl userDetails = (UserDetailsImpl) authentication.getPrincipal();
                // The token embeds the username, the encoded password from the security principal
                // and the Auteur id.
                String token = jwtUtils.generateTokenFromUsername(userDetails.getUsername(), userDetails.getPassword(),admin.getId());
                Date date = new Date();
                UserInfoResponse userInfoResponse = new UserInfoResponse();
                Connexion con = connexionRepository.findFirstByUsernameAndDateConnexion(login.toLowerCase(),date);
                if (con == null){
                    Connexion connexion = new Connexion();
                    connexion.setUsername(login.toLowerCase());
                    connexion.setToken(token);
                    connexion.setDebutSession(date);
                    connexion.setResultat("Connecté");
                    connexion.setDateConnexion(date);
                    connexion.setBug(false);
                    Connexion connexion1=connexionRepository.save(connexion);
                    // 86400000 milliseconds is 24 hours. The Connexion id returned here is what
                    // Deconnexion later expects, in order to stamp the session end.
                    userInfoResponse = new UserInfoResponse(token,admin,86400000,connexion1.getId());
                }
                else {
                    userInfoResponse = new UserInfoResponse(token,admin,86400000,con.getId());
                }
                return userInfoResponse;
            } else {
                Date date = new Date();
                Connexion con = connexionRepository.findFirstByUsernameAndDateConnexion(login.toLowerCase(),date);
                if (con == null) {
                    Connexion connexion = new Connexion();
                    connexion.setUsername(login.toLowerCase());
                    connexion.setResultat("Mot de passe incorrect");
                    connexion.setDateConnexion(date);
                    connexionRepository.save(connexion);
                }
                return null;
            }
        }
    }

    /**
     * Builds a string of length characters, each drawn uniformly by SecureRandom from an alphabet
     * of 88 symbols (26 upper-case letters, 26 lower-case letters, 10 digits and 26 punctuation
     * marks). A 15-character result therefore has 88^15 possible values. A length of 0 gives an
     * empty string, and a negative length throws from the StringBuilder constructor.
     */
    public String generateRandomString(int length) {
        final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!@#$%^&*()_+-=[]{}|;:,.<>?";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);

        for (int i = 0; i < length; i++) {
            int randomIndex = random.nextInt(SYMBOLS.length());
            char randomChar = SYMBOLS.charAt(randomIndex);
            sb.append(randomChar);
        }

        return sb.toString();
    }

    /**
     * Writes a JPEG copy of inputImagePath that fits within 200 by 200 pixels. Thumbnailator keeps
     * the aspect ratio, so an 800 by 400 source becomes 200 by 100. Only IOException is caught,
     * and it is only printed, so callers cannot tell whether the resize happened.
     */
    public void resizeImage(String inputImagePath, String outputImagePath) {
        try {
            // The existing output is deleted first, so a stale file never survives at that path.
            // If the resize then fails, no file is left at the output path at all.
            File fileToDelete = new File(outputImagePath);
            if(fileToDelete.exists()){
                fileToDelete.delete();
            }
            Thumbnails.of(inputImagePath)
                    .size(200,200)
                    .outputQuality(1.0)
                    .outputFormat("jpeg")
                    .toFile(outputImagePath);
            System.out.println("image resized to 200 x 200");
        } catch (IOException e) {
            System.out.println("IMAGE NOT RESIZED TO 200 x 200");
        }
    }

    /**
     * Serializes the list with a fresh ObjectMapper and counts its UTF-8 bytes. The Content-Length
     * header is only accurate if the HTTP message converter writes byte-for-byte the same JSON. An
     * ObjectMapper configured differently there would make the header disagree with the body.
     */
    private long calculateContentLength(List<DashbordStats> list) throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper();
        String jsonString = mapper.writeValueAsString(list);
        long contentLength = jsonString.getBytes(StandardCharsets.UTF_8).length;
        return contentLength;
    }

    /**
     * Returns one entry per article of the author, holding its status and creation time formatted
     * as dd/MM/yyyy HH:mm:ss. With no articles, the body is an empty list, whose serialized length
     * "[]" is 2 bytes.
     */
    public ResponseEntity<List<DashbordStats>> getDashboardStatsByAuteurID(Long id) throws JsonProcessingException {
        List<Article> articles = articleRepository.findByAuteurID(id);
        List<DashbordStats> dashbordStats = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        if(!articles.isEmpty()){
            for (int i=0; i<articles.size(); i++){
                DashbordStats dashbordStats1 = new DashbordStats(articles.get(i).getStatus(),format.format(articles.get(i).getDateCreation()));
                dashbordStats.add(dashbordStats1);
            }
        }
        long contentLength = calculateContentLength(dashbordStats);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentLength(contentLength);
        return ResponseEntity.ok().headers(headers).body(dashbordStats);
    }

    /**
     * Builds French "month year" labels for the current month and the two before it. For example,
     * in January of year Y the labels are "janvier Y", "décembre Y-1" and "novembre Y-1". It then
     * counts the author's articles per label and per status.
     */
    public ResponseEntity<DashboardContributeurDTO> getDashboardStatscoteserveurByAuteurID(Long id) throws JsonProcessingException {
        List<Article> articles = articleRepository.findByAuteurID(id);
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        DashboardContributeurDTO dashboardContributeurDTO = new DashboardContributeurDTO();
        LocalDate currentDate = LocalDate.now();
        String premiermois = currentDate.getMonth().getDisplayName(TextStyle.FULL, Locale.FRANCE) + " " + currentDate.getYear();
        LocalDate currentDateminus1Month = currentDate.minusMonths(1);
        String deuxiemeMois = currentDateminus1Month.getMonth().getDisplayName(TextStyle.FULL, Locale.FRANCE) + " " + currentDateminus1Month.getYear();
        LocalDate currentDateminus2Month = currentDate.minusMonths(2);
        String troisiememois = currentDateminus2Month.getMonth().getDisplayName(TextStyle.FULL, Locale.FRANCE) + " " + currentDateminus2Month.getYear();
        dashboardContributeurDTO.setDeuxiemeMois(deuxiemeMois);
        dashboardContributeurDTO.setPremiermois(premiermois);
        dashboardContributeurDTO.setTroisiememois(troisiememois);

        if(!articles.isEmpty()){
            int nbArticlesValides;
            int nbArticlesValidationencours;
            int nbArticlesBrouillon;
            int nbArticlesRejetes;
            int nbArticlePremierMois = 0;
            int nbArticleDeuxiemeMois = 0;
            int nbArticleTroisiemeMois = 0;
            // SimpleDateFormat with a French locale and the pattern "MMMM yyyy" renders the same
            // lower-case month names as getDisplayName with Locale.FRANCE. That is why the equals
            // checks below line up. Articles older than the third month fall into none of the
            // three counters.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy", new Locale("fr"));
            for (Article article : articles) {
                String moisAnneeArticle = dateFormat.format(article.getDateCreation());
                if (moisAnneeArticle.equals(premiermois)) {
                    nbArticlePremierMois++;
                }
                else {
                    if (moisAnneeArticle.equals(deuxiemeMois)) {
                        nbArticleDeuxiemeMois++;
                    }
                    else {
                        if (moisAnneeArticle.equals(troisiememois)) {
                            nbArticleTroisiemeMois++;
                        }
                    }
                }
            }
            // Statuses are matched by exact string, so any other status, or a different accent or
            // case, is counted in none of the four totals. When the author has no articles, this
            // block is skipped and every counter keeps the DTO's default.
            nbArticlesValides = (int) articles.stream().filter(a -> a.getStatus().equals("Validé (en ligne)")).count();
            nbArticlesValidationencours = (int) articles.stream().filter(a -> a.getStatus().equals("Validation en cours")).count();
            nbArticlesBrouillon = (int) articles.stream().filter(a -> a.getStatus().equals("Brouillon")).count();
            nbArticlesRejetes = (int) articles.stream().filter(a -> a.getStatus().equals("Rejeté")).count();

            dashboardContributeurDTO.setNbArticleTroisiemeMois(nbArticleTroisiemeMois);
            dashboardContributeurDTO.setNbArticlePremierMois(nbArticlePremierMois);
            dashboardContributeurDTO.setNbArticleDeuxiemeMois(nbArticleDeuxiemeMois);
            dashboardContributeurDTO.setNbArticlesBrouillon(nbArticlesBrouillon);
            dashboardContributeurDTO.setNbArticlesRejetes(nbArticlesRejetes);
            dashboardContributeurDTO.setNbArticlesValides(nbArticlesValides);
            dashboardContributeurDTO.setNbArticlesValidationencours(nbArticlesValidationencours);
        }
        ObjectMapper mapper = new ObjectMapper();
        String jsonString = mapper.writeValueAsString(dashboardContributeurDTO);
        long contentLength =  jsonString.getBytes(StandardCharsets.UTF_8).length;
        HttpHeaders headers = new HttpHeaders();
        headers.setContentLength(contentLength);
        return ResponseEntity.ok().headers(headers).body(dashboardContributeurDTO);
    }

    /**
     * Builds the same three month labels as the contributor dashboard and uses them as the mois
     * key for PointsAmi lookups. The detailed point breakdown comes only from the current month's
     * record. For each of the three months, a missing record leaves its DTO fields at their
     * defaults.
     */
    public ResponseEntity<DashboardAmiDTO> getDashboardStatscoteserveurByAmiID(Long id) {
        DashboardAmiDTO dashboardAmiDTO = new DashboardAmiDTO();
        LocalDate currentDate = LocalDate.now();
        String premiermois = currentDate.getMonth().getDisplayName(TextStyle.FULL, Locale.FRANCE) + " " + currentDate.getYear();
        LocalDate currentDateminus1Month = currentDate.minusMonths(1);
        String deuxiemeMois = currentDateminus1Month.getMonth().getDisplayName(TextStyle.FULL, Locale.FRANCE) + " " + currentDateminus1Month.getYear();
        LocalDate currentDateminus2Month = currentDate.minusMonths(2);
        String troisiememois = currentDateminus2Month.getMonth().getDisplayName(TextStyle.FULL, Locale.FRANCE) + " " + currentDateminus2Month.getYear();
        dashboardAmiDTO.setDeuxiemeMois(deuxiemeMois);
        dashboardAmiDTO.setPremiermois(premiermois);
        dashboardAmiDTO.setTroisiememois(troisiememois);
        try {
            PointsAmi pointsAmiPremierMois = pointsAmiRepository.findByMoisAndAmiId(premiermois,id);
            PointsAmi pointsAmisecondMois = pointsAmiRepository.findByMoisAndAmiId(deuxiemeMois,id);
            PointsAmi pointsAmitroisiemeMois = pointsAmiRepository.findByMoisAndAmiId(troisiememois,id);
            if (pointsAmiPremierMois != null){
                dashboardAmiDTO.setNbPointsMois(pointsAmiPremierMois.getNbPointsMois());
                dashboardAmiDTO.setNbPointsPremierMois(pointsAmiPremierMois.getNbPointsMois());
                dashboardAmiDTO.setNbArticlesLus(pointsAmiPremierMois.getNbArticlesLus());
                dashboardAmiDTO.setNbPointsArticlesLus(pointsAmiPremierMois.getNbPointsArticlesLus());
                dashboardAmiDTO.setNbRecommandations(pointsAmiPremierMois.getNbRecommandations());
                dashboardAmiDTO.setNbPointsRecommandations(pointsAmiPremierMois.getNbPointsRecommandations());
                dashboardAmiDTO.setNbMissions(pointsAmiPremierMois.getNbMissions());
                dashboardAmiDTO.setNbPointsMissions(pointsAmiPremierMois.getNbPointsMissions());
            }
            if (pointsAmisecondMois != null){
                dashboardAmiDTO.setNbPointsDeuxiemeMois(pointsAmisecondMois.getNbPointsMois());
            }

            if (pointsAmitroisiemeMois != null){
                dashboardAmiDTO.setNbPointsTroisiemeMois(pointsAmitroisiemeMois.getNbPointsMois());
            }
            // An unknown id throws NoSuchElementException here. The surrounding catch handles only
            // JsonProcessingException, so that exception propagates to the caller.
            Auteur ami = auteurRepository.findById(id).get();
            dashboardAmiDTO.setNbPointsCumules(ami.getTotalPointsCumules());
            // Takes at most three clicked recommendations, newest click first. Slot 1 is filled
            // when there is at least one, slot 2 when there are two or more, and slot 3 only when
            // there are exactly three.
            List<Recommandation> recommandations = recommandationRepository.findTop3ByAuteuridAndEstcliquerOrderByDateClickDesc(id,true);
            if (!recommandations.isEmpty()){
                dashboardAmiDTO.setTitrearticle1(recommandations.get(0).getTitrearticle());
                dashboardAmiDTO.setLienarticle1(recommandations.get(0).getLienarticle());
                if (recommandations.size() >= 2){
                    dashboardAmiDTO.setLienarticle2(recommandations.get(1).getLienarticle());
                    dashboardAmiDTO.setTitrearticle2(recommandations.get(1).getTitrearticle());
                }
                if (recommandations.size() == 3){
                    dashboardAmiDTO.setLienarticle3(recommandations.get(2).getLienarticle());
                    dashboardAmiDTO.setTitrearticle3(recommandations.get(2).getTitrearticle());
                }
            }

            ObjectMapper mapper = new ObjectMapper();
            String jsonString = mapper.writeValueAsString(dashboardAmiDTO);
            long contentLength =  jsonString.getBytes(StandardCharsets.UTF_8).length;
            HttpHeaders headers = new HttpHeaders();
            headers.setContentLength(contentLength);
            return ResponseEntity.ok().headers(headers).body(dashboardAmiDTO);
        }
        catch (JsonProcessingException e){
            throw  new RuntimeException(e);
        }
    }

    public List<Auteur> getAllAuteurs() {
        return auteurRepository.findAll();
    }

    /**
     * Checks for an unblocked account with the lowercased username. A blocked account therefore
     * reports as missing.
     */
    public Boolean verifUsername(String username,String pays) {
        return auteurRepository.existsByUsernameAndBloquer(username.toLowerCase(),false);
    }

    /**
     * Returns "notexists" for an unknown or blocked username. Otherwise it returns the mail
     * service's result for a reset mail carrying a token that holds only the lowercased username.
     */
    @Transactional
    public String verifEmailAndSendResetPwdEmail(String username,String pays) throws MessagingException, IOException {
        if (!auteurRepository.existsByUsernameAndBloquer(username.toLowerCase(),false)){
            return "notexists";
        }
        else {
            String token = jwtUtils.generateTokenFromUsernameOnly(username.toLowerCase());
            return mailService.sendValidationResetEmail(username.toLowerCase(),token);
        }
    }

    /**
     * Accepts the token only if it validates and its subject equals the lowercased email. For
     * example, "User@x" passes against a token issued for "user@x", because both sides end up
     * lower-case.
     */
    @Transactional
    public Boolean verifResetPwdToken(String token, String email) throws MessagingException, IOException {
        if(jwtUtils.validateJwtToken(token)){
            String mail = jwtUtils.getUserNameFromJwtToken(token);
            if (mail.equals(email.toLowerCase())){
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * Unlike verifUsername, blocked accounts count as existing here.
     * verifyUsernameAndSendResetSmSCode relies on this check.
     */
    public Boolean verifierUsernameUniquement(String username,String pays) {
        return auteurRepository.existsByUsername(username.toLowerCase());
    }

    /**
     * The pseudonym is matched against the slug as given, without lowercasing.
     */
    public Boolean verifPseudonyme(String pseudonyme) {
        return auteurRepository.existsBySlug(pseudonyme);
    }

    public Auteur getAuteurByID(Long id) {
        return auteurRepository.findById(id).orElse(null);
    }

    /**
     * Replaces the stored identity file names on the loaded entity with the values returned by
     * photoService before serializing it. It returns null, not an error response, for an unknown
     * id.
     */
    public ResponseEntity<Auteur> getAuteurWithPiecesByID(Long id) throws IOException {
        Optional<Auteur> auteur = auteurRepository.findById(id);
        if (auteur.isPresent()) {
            if (auteur.get().getPiece() != null){
                auteur.get().setPiece(photoService.getPhotoIdentite(auteur.get().getPiece()));
            }
            if (auteur.get().getAutrepiece() != null) {
                auteur.get().setAutrepiece(photoService.getPhotoIdentite(auteur.get().getAutrepiece()));
            }
            ObjectMapper mapper = new ObjectMapper();
            String jsonString = mapper.writeValueAsString(auteur.get());
            long contentlength = jsonString.getBytes(StandardCharsets.UTF_8).length;
            HttpHeaders headers = new HttpHeaders();
            headers.setContentLength(contentlength);
            return ResponseEntity.ok().headers(headers).body(auteur.get());
        }
        else return null;
    }

    /**
     * Existence is tested in the username registry, not the Auteur table. A username that is
     * recorded there blocks sign-up even if no Auteur row for it exists. The SMS is sent with the
     * username as typed, not lowercased.
     */
    @Transactional
    public String verifyUsernameAndSendSmSCode(String username,String pays) throws JsonProcessingException {
        Boolean auteurExists = fusionCompteWPSpeakyRepository.existsByUsername(username.toLowerCase());;
        if (auteurExists){
            return "auteurExists";
        }
        else {
            return smsService.SendValidationCode(username);
        }
    }

    /**
     * Puts the username, plain password and country into a token and mails it.
     * VerifEmailValidationTokenAndSaveAuteur later reads these values back to create the account.
     * It returns "auteurExists" when the registry already holds the username.
     */
    @Transactional
    public String SendValidationEmail(String username, String password,String pays) throws MessagingException, IOException {
        Boolean auteurExists = fusionCompteWPSpeakyRepository.existsByUsername(username.toLowerCase());
        System.out.println(auteurExists);
        if (auteurExists){
            return "auteurExists";
        }
        else {
            String token = jwtUtils.generateTokenFromUsernameAndPassword(username.toLowerCase(), password,pays);
            System.out.println(username);
            return mailService.sendValidationCompteEmail(username.toLowerCase(), token);
        }
    }

    /**
     * Same mail as SendValidationEmail, but with no registry check. It can therefore send a fresh
     * sign-up token for a username that already exists; the account is still refused at
     * validation, because that step checks the Auteur table.
     */
    @Transactional
    public String ResendEmailConfirmation(String username, String password,String pays) throws MessagingException, IOException {
        String token = jwtUtils.generateTokenFromUsernameAndPassword(username.toLowerCase(), password,pays);
        System.out.println(username);
        return mailService.sendValidationCompteEmail(username.toLowerCase(), token);
    }

    /**
     * Stores a WordPress user id in the field belonging to the given back office. SN maps to
     * wordpressID and each other constant to its own country field. A constant not listed leaves
     * the author unchanged.
     */
    public void AffecterWPid(SubdomainsPaysEnum subdomain, Auteur auteur, Long id) {
        switch (subdomain) {
            case SN -> auteur.setWordpressID(id);
            case CA -> auteur.setCaWordpressID(id);
            case BF -> auteur.setBfWordpressID(id);
            case BJ -> auteur.setBjWordpressID(id);
            case CD -> auteur.setCdWordpressID(id);
            case CG -> auteur.setCgWordpressID(id);
            case CI -> auteur.setCiWordpressID(id);
            case CM -> auteur.setCmWordpressID(id);
            case FR -> auteur.setFrWordpressID(id);
            case GA -> auteur.setGaWordpressID(id);
            case GN -> auteur.setGnWordpressID(id);
            case MG -> auteur.setMgWordpressID(id);
            case ML -> auteur.setMlWordpressID(id);
            case MR -> auteur.setMrWordpressID(id);
            case NE -> auteur.setNeWordpressID(id);
            case TG -> auteur.setTgWordpressID(id);
        }
    }

    /**
     * Creates an email account from a sign-up token. It returns null for an invalid token or for a
     * username already present in the Auteur table. New accounts get role "ami", email set to the
     * username, a fresh control password and every replication flag false.
     */
    @Transactional
    public  Auteur VerifEmailValidationTokenAndSaveAuteur(String token) throws MessagingException, IOException {
        Boolean isValid = jwtUtils.validateJwtToken(token);
        System.out.println(isValid);
        if (!isValid){
            return null;
        }
        else{
            UsernamePassword usernamePassword = jwtUtils.getUserNameAndPasswordFromJwtToken(token);
            Boolean isExist = auteurRepository.existsByUsername(usernamePassword.getUsername());
            System.out.println(isExist);
            if (isExist){
                return null;
            }
            else {
                Auteur auteur = new Auteur();
                auteur.setMonetisation("Non");
                auteur.setCreerpar("email");
                auteur.setUsername(usernamePassword.getUsername());
                auteur.setEmail(usernamePassword.getUsername());
                auteur.setPays(usernamePassword.getPays());
                String pwd = bCryptPasswordEncoder.encode(usernamePassword.getPassword());
                auteur.setPassword(pwd);
                String pwdcontrol = generateRandomString(15);
                auteur.setPasswordcontrole(pwdcontrol);
                auteur.setPasswordcontroleEncrypted(bCryptPasswordEncoder.encode(pwdcontrol));
                auteur.setBloquer(false);
                auteur.setMailenvoyer(false);
                auteur.setRole("ami");
                auteur.setMessagesEmail(true);
                auteur.setMessagesWhatsapp(false);
                auteur.setTotalPointsCumules(0L);
                auteur.setArepliquer(false);
                auteur.setAmodifierWP(false);
                auteur.setAsupprimer(false);
                auteur.setCode1234envoyer(false);
                ObjectMapper objectMapper = new ObjectMapper();
                // The country list is re-read from disk on every sign-up. The first entry whose
                // name equals the chosen country supplies both the WhatsApp and the telephone
                // country codes. With no match, both stay unset.
                File file = new File("/home/appuser/staging.example/Uploads/countries.json");
                CountryDTO[] countryDTOS = objectMapper.readValue(file, CountryDTO[].class);
                List<CountryDTO> countryDTOList = Arrays.asList(countryDTOS);
                for (CountryDTO countryDTO : countryDTOList) {
                    if (countryDTO.getName().equals(auteur.getPays())){
                        auteur.setCountrycodewhatsapp(countryDTO.getCountry_code());
                        auteur.setCountrycodetelephone(countryDTO.getCountry_code());
                        break;
                    }
                }
                // The Auteur is saved before the registry row and the mail. A mail failure throws
                // inside this transaction, so both saves are rolled back along with it.
                Auteur auteur1 = auteurRepository.save(auteur);
                FusionCompteWPSpeaky fusionCompteWPSpeaky = new FusionCompteWPSpeaky();
                fusionCompteWPSpeaky.setUsername(auteur1.getUsername());
                fusionCompteWPSpeaky.setTypedecompte("WP-DEV");
                fusionCompteWPSpeaky.setDate(new Date());
                fusionCompteWPSpeakyRepository.save(fusionCompteWPSpeaky);
                mailService.sendCreationCompteEmail(auteur1.getUsername());//mail création de compte
                return auteur1;
            }
        }
    }

    /**
     * Accepts either the real password or the current control password for an unblocked account.
     * Both yield a session token and a Connexion row. Failures return null and log "Login
     * incorrect" or "Mot de passe incorrect".
     */
    @Transactional
    public UserInfoResponse getAuteurByUsernameAndPwd(String username, String pwd, String pays) throws MessagingException, IOException {

            Auteur auteur = auteurRepository.findByUsernameAndBloquer(username.toLowerCase(), false);
            if (auteur == null) {
                Date date = new Date();
                Connexion con = connexionRepository.findFirstByUsernameAndDateConnexion(username.toLowerCase(),date);
                if (con == null) {
                    Connexion connexion = new Connexion();
                    connexion.setUsername(username.toLowerCase());
                    connexion.setResultat("Login incorrect");
                    connexion.setDateConnexion(date);
                    connexionRepository.save(connexion);
                }
                return null;
            }
            else{
                // Decides which password matched. Only a real-password match goes through the
                // AuthenticationManager. A control-password match takes the other branch, so the
                // token is still issued even though that password differs from the stored login
                // hash.
                if ((bCryptPasswordEncoder.matches(pwd, auteur.getPassword())) || bCryptPasswordEncoder.matches(pwd,auteur.getPasswordcontroleEncrypted())) {
                    String token = "";
                    if (bCryptPasswordEncoder.matches(pwd, auteur.getPassword())){
                        Authentication authentication = authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(username.toLowerCase(), pwd));
                        SecurityContextHolder.getContext().setAuthentication(authentication);
                        UserDetailsImpl userDetails = (UserDetailsImpl) authentication.getPrincipal();
                        token = jwtUtils.generateTokenFromUsername(userDetails.getUsername(), userDetails.getPassword(), auteur.getId());
                    }
                    else {
                        // connexion avec le mot de passe de contrôle : pas de passage par l'AuthenticationManager
                        if (bCryptPasswordEncoder.matches(pwd, auteur.getPasswordcontroleEncrypted())){
                            // Loads the user details by username and builds the token from their
                            // stored password and the Auteur id. The Authentication object built
                            // on the next line is not placed in the security context.
                            UserDetails userDetails = userDetailsService.loadUserByUsername(username.toLowerCase());
                            Authentication authentication = new UsernamePasswordAuthenticationToken(userDetails,null,userDetails.getAuthorities());
                            token = jwtUtils.generateTokenFromUsername(userDetails.getUsername(), userDetails.getPassword(), auteur.getId());
                        }
                    }
                    // The session bookkeeping here is identical to ConnecterAdmin's: a Connexion
                    // row stamped now, and a 24-hour expiry value in the response.
                    Date date = new Date();
                    UserInfoResponse userInfoResponse = new UserInfoResponse();
                    Connexion con = connexionRepository.findFirstByUsernameAndDateConnexion(username.toLowerCase(),date);
                    if (con == null){
                        Connexion connexion = new Connexion();
                        connexion.setUsername(username.toLowerCase());
                        connexion.setToken(token);
                        connexion.setDebutSession(date);
                        connexion.setResultat("Connecté");
                        connexion.setDateConnexion(date);
                        connexion.setBug(false);
                        Connexion connexion1=connexionRepository.save(connexion);
                        userInfoResponse = new UserInfoResponse(token,auteur,86400000,connexion1.getId());
                    }
                    else{
                        userInfoResponse = new UserInfoResponse(token,auteur,86400000,con.getId());
                    }
                    return userInfoResponse;
                } else {
                    Date date = new Date();
                    Connexion con = connexionRepository.findFirstByUsernameAndDateConnexion(username.toLowerCase(),date);
                    if (con == null) {
                        Connexion connexion = new Connexion();
                        connexion.setUsername(username.toLowerCase());
                        connexion.setResultat("Mot de passe incorrect");
                        connexion.setDateConnexion(date);
                        connexionRepository.save(connexion);
                    }
                    return null;
                }
            }
    }

    /**
     * The same login flow as getAuteurByUsernameAndPwd, but only the real password is accepted. An
     * unknown or blocked username is logged as "Téléphone incorrect".
     */
    @Transactional
    public UserInfoResponse logAuteurByUsernameAndPwd(String username, String pwd, String pays) throws MessagingException, IOException {

        Auteur auteur = auteurRepository.findByUsernameAndBloquer(username.toLowerCase(), false);
        if (auteur == null) {
            Date date = new Date();
            Connexion con = connexionRepository.findFirstByUsernameAndDateConnexion(username.toLowerCase(),date);
            if (con == null) {
                Connexion connexion = new Connexion();
                connexion.setUsername(username.toLowerCase());
                connexion.setResultat("Téléphone incorrect");
                connexion.setDateConnexion(date);
                connexionRepository.save(connexion);
            }
            return null;
        }
        else{
            if (bCryptPasswordEncoder.matches(pwd, auteur.getPassword())) {
                Authentication authentication = authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(username.toLowerCase(), pwd));
                SecurityContextHolder.getContext().setAuthentication(authentication);
                UserDetailsImpl userDetails = (UserDetailsImpl) authentication.getPrincipal();
                String token = jwtUtils.generateTokenFromUsername(userDetails.getUsername(), userDetails.getPassword(), auteur.getId());
                Date date = new Date();
                UserInfoResponse userInfoResponse = new UserInfoResponse();
                Connexion con = connexionRepository.findFirstByUsernameAndDateConnexion(username.toLowerCase(),date);
                if (con == null){
                    Connexion connexion = new Connexion();
                    connexion.setUsername(username.toLowerCase());
                    connexion.setToken(token);
                    connexion.setDebutSession(date);
                    connexion.setResultat("Connecté");
                    connexion.setDateConnexion(date);
                    connexion.setBug(false);
                    Connexion connexion1=connexionRepository.save(connexion);
                    userInfoResponse = new UserInfoResponse(token,auteur,86400000,connexion1.getId());
                }
                else{
                    userInfoResponse = new UserInfoResponse(token,auteur,86400000,con.getId());
                }
                return userInfoResponse;
            } else {
                Date date = new Date();
                Connexion con = connexionRepository.findFirstByUsernameAndDateConnexion(username.toLowerCase(),date);
                if (con == null) {
                    Connexion connexion = new Connexion();
                    connexion.setUsername(username.toLowerCase());
                    connexion.setResultat("Mot de passe incorrect");
                    connexion.setDateConnexion(date);
                    connexionRepository.save(connexion);
                }
                return null;
            }
        }
    }

    /**
     * Creates a phone account once the SMS service confirms the code. Both a 200 code and the
     * exact message "Le code a été validé" are required, so any change to that message makes every
     * code fail. The country is fixed to Sénégal with SN codes, and the email is the username on
     * the phone-account domain.
     */
    public String VerifierSmsCodeEtSaveAuteur(Auteur auteur, String code) throws MessagingException, IOException {
        String authToken = smsService.getAuthToken().getToken();
        VerifCode verifCode = smsService.VerifSMSCode(auteur.getUsername(),code,authToken);
        // On any other response, nothing is saved and "code invalide" is returned. No registry row
        // is written and no mail is sent.
        if (verifCode.getCode() == 200 && verifCode.getMessage().equals("Le code a été validé")){
            String Telephone = auteur.getUsername();
            auteur.setCountrycodetelephone("SN");
            auteur.setCountrycodewhatsapp("SN");
            // The incoming Auteur carries the plain password, which is replaced here by its BCrypt
            // hash. It must not be encoded beforehand, or the user's login would then compare
            // against a hash of a hash.
            String pwd = bCryptPasswordEncoder.encode(auteur.getPassword());
            auteur.setPassword(pwd);
            auteur.setMonetisation("Non");
            auteur.setCreerpar("téléphone");
            String pwdcontrol = generateRandomString(15);
            auteur.setPasswordcontrole(pwdcontrol);
            auteur.setPasswordcontroleEncrypted(bCryptPasswordEncoder.encode(pwdcontrol));
            auteur.setBloquer(false);
            auteur.setMonetisation("Non");
            auteur.setMailenvoyer(false);
            auteur.setRole("ami");
            auteur.setMessagesEmail(false);
            auteur.setMessagesWhatsapp(false);
            auteur.setTotalPointsCumules(0L);
            auteur.setPays("Sénégal");
            auteur.setTelephone(Telephone);
            auteur.setArepliquer(false);
            auteur.setAmodifierWP(false);
            auteur.setAsupprimer(false);
            auteur.setCode1234envoyer(false);
            auteur.setEmail(auteur.getUsername()+"@newsportal.example");
            Auteur auteur1=auteurRepository.save(auteur);
            FusionCompteWPSpeaky fusionCompteWPSpeaky = new FusionCompteWPSpeaky();
            fusionCompteWPSpeaky.setUsername(auteur1.getUsername());
            fusionCompteWPSpeaky.setTypedecompte("WP-DEV");
            fusionCompteWPSpeaky.setDate(new Date());
            fusionCompteWPSpeakyRepository.save(fusionCompteWPSpeaky);
            mailService.sendCreationCompteEmail(auteur1.getUsername());
            return "compte créé";
        }
        else {
            return "code invalide";
        }
    }

    /**
     * Registers a phone account and returns null if the username already exists. Unlike
     * VerifierSmsCodeEtSaveAuteur, it sets neither email, creerpar nor total points.
     */
    @Transactional
    public Auteur SaveAuteur(Auteur auteur) throws MessagingException, IOException {
        if (auteurRepository.existsByUsername(auteur.getUsername())){
            return null;
        }
        else {
            // indicatif séparé du numéro par "|"
            String Telephone = auteur.getUsername();
            // Splits the first three characters off the username. For example, "123456789" is
            // stored as "123|456789". A username shorter than three characters throws
            // StringIndexOutOfBoundsException.
            Telephone = Telephone.substring(0, 3) + "|" + Telephone.substring(3);
            String pwd = bCryptPasswordEncoder.encode(auteur.getPassword());
            auteur.setPassword(pwd);
            auteur.setBloquer(false);
            auteur.setMailenvoyer(false);
            auteur.setMonetisation("Non");
            String pwdcontrol = generateRandomString(15);
            auteur.setPasswordcontrole(pwdcontrol);
            auteur.setPasswordcontroleEncrypted(bCryptPasswordEncoder.encode(pwdcontrol));
            auteur.setRole("ami");
            auteur.setMessagesEmail(false);
            auteur.setMessagesWhatsapp(false);
            auteur.setPays("Sénégal");
            auteur.setTelephone(Telephone);
            auteur.setArepliquer(false);
            auteur.setAmodifierWP(false);
            auteur.setCode1234envoyer(false);
            auteur.setAsupprimer(false);
            Auteur auteur1=auteurRepository.save(auteur);
            FusionCompteWPSpeaky fusionCompteWPSpeaky = new FusionCompteWPSpeaky();
            fusionCompteWPSpeaky.setUsername(auteur1.getUsername());
            fusionCompteWPSpeaky.setTypedecompte("WP-DEV");
            fusionCompteWPSpeaky.setDate(new Date());
            fusionCompteWPSpeakyRepository.save(fusionCompteWPSpeaky);
            mailService.sendCreationCompteEmail(auteur1.getUsername());
            return auteur1;
        }
    }

    /**
     * Expects the Connexion id returned at login. A non-numeric string throws
     * NumberFormatException, and an unknown id throws NoSuchElementException. The stored session
     * end is the current time.
     */
    @Transactional
    public String Deconnexion(String id) throws ParseException {
        Connexion connexion = connexionRepository.findById(Long.valueOf(id)).get();
        connexion.setFinSession(new Date());
        connexionRepository.save(connexion);
        return "Déconnexion réussie";
    }

    /**
     * Sends the prepared update to one back office, using the author's id for that country. A back
     * office where the author has no id is skipped. Each arrow case runs only its own block, and
     * any REST exception goes straight to the caller.
     */
    public void ModifierCompteWP(SubdomainsPaysEnum subdomain, Auteur auteur, HttpEntity<CompteWP> requestEntity) {
        switch (subdomain) {
            case SN -> {
                if (auteur.getWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }
            }
            case CA-> {
                if (auteur.getCaWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getCaWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }
            }
            case BF-> {
                if (auteur.getBfWordpressID() != null) {
                   String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getBfWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }
            }
            case BJ-> {
                if (auteur.getBjWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getBjWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }
            }
            case CD-> {
                if (auteur.getCdWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getCdWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }
            }
            case CG-> {
                if (auteur.getCgWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getCgWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }
            }
            case CI-> {
                if (auteur.getCiWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getCiWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }
            }
            case CM-> {
                if (auteur.getCmWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getCmWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }
            }
            case FR-> {
                if (auteur.getFrWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getFrWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }
            }
            case GA-> {
                if (auteur.getGaWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getGaWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }
            }
            case GN-> {
                if (auteur.getGnWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getGnWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }
            }
            case MG-> {
                if (auteur.getMgWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getMgWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }
            }
            case ML-> {
                if (auteur.getMlWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getMlWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }
            }
            case MR-> {
                if (auteur.getMrWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getMrWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }
            }
            case NE-> {
                if (auteur.getNeWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getNeWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }
            }
            case TG-> {
                if (auteur.getTgWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getTgWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }
            }
        }
    }

    /**
     * Measures the serialized Auteur the same way calculateContentLength measures the stats list.
     * The same converter-consistency rule applies.
     */
    private long CalculateLength(Auteur auteur) throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper();
        String jsonString = mapper.writeValueAsString(auteur);
        long contentLength = jsonString.getBytes(StandardCharsets.UTF_8).length;
        return contentLength;
    }

    /**
     * Copies profile fields onto the stored author and saves, then sends a profile mail with the
     * saved values. It returns null for an unknown id. The country is overwritten first, so the
     * Sénégal test below sees the new value. For example, switching to Sénégal in this call also
     * updates region and email.
     */
    @Transactional
    public ResponseEntity<Auteur> UpdateAuteur(Long id,Auteur newauteur) throws MessagingException, IOException {
        Optional<Auteur> auteur = auteurRepository.findById(id);
        if(auteur.isPresent()){
            auteur.get().setPays(newauteur.getPays());
            if(auteur.get().getCreerpar().equals("email")){
                // Only accounts created by email take the submitted phone number. For phone
                // accounts, the number set at registration is kept.
                auteur.get().setTelephone(newauteur.getTelephone());
            }
            if (auteur.get().getPays().equals("Sénégal")) {
                auteur.get().setRegion(newauteur.getRegion());
                auteur.get().setEmail(newauteur.getEmail());
            }
            // amodifierWP is read by UpdateAuteursToWP within five minutes, and arepliquer by
            // RepliquerComptesSnWordpress within two. A contributor without an SN id is created
            // there first; the other back offices' query requires a non-null SN id.
            if (newauteur.getRole().equals("contributeur")){
                // la réplication et la mise à jour dans Wordpress sont faites par les crons
                if (auteur.get().getWordpressID() == null){
                    auteur.get().setArepliquer(true);
                }
                auteur.get().setSlug(newauteur.getSlug());
                auteur.get().setAmodifierWP(true);
            }
            // A null code1234envoyer on the incoming object throws NullPointerException when it is
            // unboxed, but only when the role is "ami".
            if(newauteur.getRole().equals("ami") && !(newauteur.getCode1234envoyer())){
                auteur.get().setCode1234envoyer(false);
            }
            // Country codes are overwritten only when supplied. Every field after this point is
            // copied as is, so a null in the request clears the stored value.
            if (newauteur.getCountrycodetelephone() != null){
                auteur.get().setCountrycodetelephone(newauteur.getCountrycodetelephone());
            }
            if (newauteur.getCountrycodewhatsapp() != null) {
                auteur.get().setCountrycodewhatsapp(newauteur.getCountrycodewhatsapp());
            }
            auteur.get().setFirst_name(newauteur.getFirst_name());
            auteur.get().setLast_name(newauteur.getLast_name());
            auteur.get().setName(newauteur.getName());
            auteur.get().setAdresse(newauteur.getAdresse());
            auteur.get().setCivilite(newauteur.getCivilite());
            auteur.get().setTypeCompte(newauteur.getTypeCompte());
            auteur.get().setFonction(newauteur.getFonction());
            auteur.get().setNumwhatsapp(newauteur.getNumwhatsapp());
            auteur.get().setCentresdinterets(newauteur.getCentresdinterets());
            auteur.get().setRole(newauteur.getRole());
            auteur.get().setEtreappeler(newauteur.getEtreappeler());
            auteur.get().setGroupesFacebook(newauteur.getGroupesFacebook());
            auteur.get().setGroupesWhatsapp(newauteur.getGroupesWhatsapp());
            auteur.get().setMessagesWhatsapp(newauteur.getMessagesWhatsapp());
            auteur.get().setMessagesEmail(newauteur.getMessagesEmail());
            auteur.get().setPartagerliens(newauteur.getPartagerliens());
            auteur.get().setRecommandationdujour(newauteur.getRecommandationdujour());
            Auteur auteur1 = auteurRepository.save(auteur.get());
            mailService.sendProfilEmail(auteur1.getUsername(),auteur1.getCivilite(),auteur1.getFirst_name(),auteur1.getLast_name(),auteur1.getAdresse(),auteur1.getPays(),auteur1.getRegion(),auteur1.getTypeCompte(),auteur1.getSlug());
            HttpHeaders headers = new HttpHeaders();
            headers.setContentLength(CalculateLength(auteur1));
            return ResponseEntity.ok().headers(headers).body(auteur1);
        }
        return null;
    }

    /**
     * A narrower update covering only interests and contact preferences. It sends the same profile
     * mail as UpdateAuteur.
     */
    @Transactional
    public ResponseEntity<Auteur> UpdateCentresInteretsAmi(Long id, Auteur newauteur) throws MessagingException, IOException {
        Optional<Auteur> auteur = auteurRepository.findById(id);
        if(auteur.isPresent()){
            auteur.get().setCentresdinterets(newauteur.getCentresdinterets());
            auteur.get().setEtreappeler(newauteur.getEtreappeler());
            auteur.get().setGroupesFacebook(newauteur.getGroupesFacebook());
            auteur.get().setGroupesWhatsapp(newauteur.getGroupesWhatsapp());
            auteur.get().setMessagesWhatsapp(newauteur.getMessagesWhatsapp());
            auteur.get().setMessagesEmail(newauteur.getMessagesEmail());
            auteur.get().setPartagerliens(newauteur.getPartagerliens());
            auteur.get().setRecommandationdujour(newauteur.getRecommandationdujour());
            Auteur auteur1 = auteurRepository.save(auteur.get());
            mailService.sendProfilEmail(auteur1.getUsername(),auteur1.getCivilite(),auteur1.getFirst_name(),auteur1.getLast_name(),auteur1.getAdresse(),auteur1.getPays(),auteur1.getRegion(),auteur1.getTypeCompte(),auteur1.getSlug());
            HttpHeaders headers = new HttpHeaders();
            headers.setContentLength(CalculateLength(auteur1));
            return ResponseEntity.ok().headers(headers).body(auteur1);
        }
        return null;
    }

    /**
     * Returns null both for an unknown id and for a wrong old password, so callers cannot tell
     * these two cases apart. The new password is stored BCrypt-encoded.
     */
    public ResponseEntity<Auteur> Updatepwd(Long id, String oldpwd, String newpwd) throws JsonProcessingException {
        Optional<Auteur> auteur = auteurRepository.findById(id);
        if(auteur.isPresent()){
            if(!bCryptPasswordEncoder.matches(oldpwd,auteur.get().getPassword())){
                return null;
            }
            else{
                String pwd = bCryptPasswordEncoder.encode(newpwd);
                auteur.get().setPassword(pwd);
                Auteur auteur1 = auteurRepository.save(auteur.get());
                auteur1.setPassword("");
                ObjectMapper mapper = new ObjectMapper();
                String jsonString = mapper.writeValueAsString(auteur.get());
                long contentlength = jsonString.getBytes(StandardCharsets.UTF_8).length;
                HttpHeaders headers = new HttpHeaders();
                headers.setContentLength(contentlength);
                return ResponseEntity.ok().headers(headers).body(auteur.get());
            }
        }
        else {
            return null;
        }
    }

    /**
     * The existence test ignores the blocked flag, so blocked accounts can still request a reset
     * code. The code is sent to the username as typed.
     */
    @Transactional
    public  String verifyUsernameAndSendResetSmSCode(String username) throws JsonProcessingException {
        Boolean auteurExists = verifierUsernameUniquement(username.toLowerCase(),"");
        if (!auteurExists){
            return "auteurNonExists";
        }
        else {
            return smsService.SendValidationCode(username);
        }
    }

    /**
     * Sets a new password for the lowercased username and reports whether an account was found.
     * Nothing here checks an SMS code or token, so any such verification has to happen before this
     * call.
     */
    @Transactional
    public Boolean ResetPwd(String numero, String newpwd) {
        boolean pwdModifie = false;
        Auteur auteur = auteurRepository.findByUsername(numero.toLowerCase());
        if (auteur != null) {
            String pwd = bCryptPasswordEncoder.encode(newpwd);
            auteur.setPassword(pwd);
            auteurRepository.save(auteur);
            pwdModifie = true;
        }
        return pwdModifie;
    }

    /**
     * Stores an uploaded document as "piece-<id>-<timestamp>.<subtype>", where the subtype comes
     * from the content type; for example, "image/png" gives a "png" extension. A null content
     * type, or one without a slash, throws before anything is written.
     */
    public Auteur UpdateIdentiteWihPiece(Long id, MultipartFile piece) {
        Optional<Auteur> auteur = auteurRepository.findById(id);
        if(auteur.isPresent()){
            SimpleDateFormat format = new SimpleDateFormat(dateFormat);
            String dateString = format.format(new Date());
            try {
                String filename = "piece-"+auteur.get().getId()+"-"+dateString+"."+piece.getContentType().split("/")[1];
                try (InputStream in = piece.getInputStream()) {
                    // Files.copy without options refuses to overwrite. A second upload by the same
                    // author within the same second throws FileAlreadyExistsException, which is
                    // rethrown as RuntimeException.
                    Files.copy(in,this.rootIdentites.resolve(filename));
                }
                auteur.get().setPiece(filename);
                Auteur auteur1 = auteurRepository.save(auteur.get());
                auteur1.setPassword("");
                return auteur1;
            }
            catch (IOException e) {
                throw new RuntimeException("Could not store the file . Error: " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * The same storage scheme as UpdateIdentiteWihPiece, with the "autrepiece-" prefix, recorded
     * in the autrepiece field.
     */
    public Auteur UpdateIdentiteWihAutrePiece(Long id, MultipartFile autrepiece) {
        Optional<Auteur> auteur = auteurRepository.findById(id);
        if(auteur.isPresent()){
            SimpleDateFormat format = new SimpleDateFormat(dateFormat);
            String dateString = format.format(new Date());
            try {
                String autrepiecefilename = "autrepiece-"+auteur.get().getId()+"-"+dateString+"."+autrepiece.getContentType().split("/")[1];
                try (InputStream in = autrepiece.getInputStream()) {
                    Files.copy(in,this.rootIdentites.resolve(autrepiecefilename));
                }
                auteur.get().setAutrepiece(autrepiecefilename);
                Auteur auteur1 = auteurRepository.save(auteur.get());
                auteur1.setPassword("");
                return auteur1;
            }
            catch (IOException e) {
                throw new RuntimeException("Could not store the files . Error: " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Both names share one timestamp. The first document is copied before the second, so a failure
     * on the second leaves the first file on disk while the entity is not updated.
     */
    @Transactional
    public Auteur UpdateIdentiteWihPieceAndAutrePiece(Long id, MultipartFile piece, MultipartFile autrepiece, String typepiece, String numpiece) {
        Optional<Auteur> auteur = auteurRepository.findById(id);
        if(auteur.isPresent()){
            SimpleDateFormat format = new SimpleDateFormat(dateFormat);
            String dateString = format.format(new Date());
            try {
                String piecefilename = "piece-"+auteur.get().getId()+"-"+dateString+"."+piece.getContentType().split("/")[1];
                String autrepiecefilename = "autrepiece-"+auteur.get().getId()+"-"+dateString+"."+autrepiece.getContentType().split("/")[1];
                try (InputStream in = piece.getInputStream()) {
                    Files.copy(in,this.rootIdentites.resolve(piecefilename));
                }
                try (InputStream in = autrepiece.getInputStream()) {
                    Files.copy(in,this.rootIdentites.resolve(autrepiecefilename));
                }
                auteur.get().setPiece(piecefilename);
                auteur.get().setAutrepiece(autrepiecefilename);
                auteur.get().setTypepiece(typepiece);
                auteur.get().setNumeropiece(numpiece);
                return auteurRepository.save(auteur.get());
            }
            catch (IOException e) {
                throw new RuntimeException("Could not store the files . Error: " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Sets the blocked flag. A blocked account is excluded by every login lookup in this class and
     * by the email reset check, but not by the SMS reset check.
     */
    public Auteur Updatebloquer(Long id, Boolean etat) {
        Optional<Auteur> auteur = auteurRepository.findById(id);
        if(auteur.isPresent()){
            auteur.get().setBloquer(etat);
            return auteurRepository.save(auteur.get());
        }
        else return null;
    }

    public ResponseEntity<Auteur> Updatemonetisation(Long id, String etat) throws JsonProcessingException {
        Optional<Auteur> auteur = auteurRepository.findById(id);
        if(auteur.isPresent()){
            auteur.get().setMonetisation(etat);
            Auteur auteur1 = auteurRepository.save(auteur.get());
            HttpHeaders headers = new HttpHeaders();
            headers.setContentLength(CalculateLength(auteur1));
            return ResponseEntity.ok().headers(headers).body(auteur1);
        }
        else return null;
    }

    /**
     * Returns the same confirmation text whatever the repository does with the id.
     */
    public String DeleteAuteur(Long id) {
        auteurRepository.deleteById(id);
        return "Auteur supprimé !";
    }

    public String DeleteAllAuteurs() {
        auteurRepository.deleteAll();
        return "Auteurs supprimés !";
    }
}
