/*
 * Builds, sends and scores personalised article recommendations for authors, who are called amis
 * in the code. The selection methods read each author's interests and query the news site's
 * WordPress REST API for recent posts in matching categories. They skip posts already recorded for
 * that author and save one Recommandation per author, holding a tracking link, a rank
 * (numrecommandation 1 to 6) and a delivery channel. The Envoyer methods later load unsent records
 * of a rank, push them through a WhatsApp HTTP gateway or JavaMailSender, and mark them sent.
 * Clicks posted by the client are stored as ClicRecommandation rows, and the hourly status job
 * matches them to records, flags bursts as fraud and awards points. The in-memory counter param is
 * shared by every selection path and advances after each saved record.
 */
package com.lanravio.webapi.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanravio.webapi.LesDTOs.RecommandationAmiDTO;
import com.lanravio.webapi.LesDTOs.RecommandationAuteurDTO;
import com.lanravio.webapi.LesDTOs.RecommandationDTO;
import com.lanravio.webapi.dto.ArticleWordpress;
import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.Categorie;
import com.lanravio.webapi.entities.ClicRecommandation;
import com.lanravio.webapi.entities.PointsAmi;
import com.lanravio.webapi.entities.Recommandation;
import com.lanravio.webapi.mapstruct.CategorieMapper;
import com.lanravio.webapi.mapstruct.RecommandationMapper;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.ClicRecommandationRepository;
import com.lanravio.webapi.repositories.PointsAmiRepository;
import com.lanravio.webapi.repositories.RecommandationRepository;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.HtmlUtils;

/**
 * Spring singleton: one instance serves every scheduled job and every request, so the fields
 * below, notably param, are shared by all callers at once.
 */
@Service
public class RecommandationService {

    /**
     * Starts from the property parametre.lien.recommandation and is then used as the next
     * parametre number to give a record. Before each save, a selection method checks
     * findByParametre(param). If that number is taken, param jumps to the newest record's
     * parametre plus one, and after the save it is incremented. Example: param 100 is taken and
     * the newest record holds 250, so the record gets 251 and param becomes 252. The value lives
     * only in memory and restarts from the property on each start.
     */
    @Value("${parametre.lien.recommandation}")
    private Long param;


    @Autowired
    private RecommandationMapper recommandationMapper;

    @Autowired
    private RecommandationRepository recommandationRepository;

    @Autowired
    private AuteurRepository auteurRepository;

    @Autowired
    private PointsAmiRepository pointsAmiRepository;
    @Autowired
    private ClicRecommandationRepository clicRecommandationRepository;

    /**
     * Carries every WordPress REST call. exchange with a null entity sends a plain GET, and the
     * JSON array is bound to Categorie[] or ArticleWordpress[].
     */
    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private JavaMailSender mailSender;

    /**
     * Receives a label and the exception message whenever a wrapped job fails. The wrappers record
     * the failure there instead of rethrowing it.
     */
    @Autowired
    private BugsCronService bugsCronService;

    @Autowired
    private CategorieMapper categorieMapper;

    /**
     * mailService, smsService and whatsappService are used only by
     * EnvoyerAlerteFraudeClicRecommandations. Regular recommendations are sent directly in
     * EnvoyerRecommandations.
     */
    @Autowired
    private MailService mailService;

    @Autowired
    private SmsService smsService;

    @Autowired
    private WhatsappService whatsappService;


    String userPass = "utilisateur:APP_PASSWORD_PLACEHOLDER";
    /**
     * Creates rank-6 Météo recommendations for every author whose interests include Météo, but
     * only when the newest Météo post is later than the cutoff hour heure. heure is a UTC hour
     * from 0 to 23, since withHour rejects anything else. The steps run in order: find the
     * authors, resolve the category id, fetch one post, compare its date, then build and save a
     * record for each author who does not have that link yet. Nothing is sent here; the Envoyer
     * methods pick the saved rows up later.
     */
    public void SelectionnerArticleMétéo(int heure) {
        // An empty list ends the method at once, so no REST call is made when nobody follows the
        // Météo interest.
        List<Auteur> amis = auteurRepository.findBycentresdinteretsContainingElement("Météo");
        if (!amis.isEmpty()) {
            // Only the first 100 categories are fetched. If no category named exactly Météo is
            // among them, the id stays at its default of 1.
            List<Categorie> categories = Arrays.asList(restTemplate.exchange("https://sn.media.example/wp-json/wp/v2/categories?_fields=id,name&per_page=100", HttpMethod.GET, null, Categorie[].class).getBody());

            long idCategorie = 1L;
            for (Categorie categorie : categories) {
                if (categorie.getName().equals("Météo")) {
                    idCategorie = categorie.getId();
                    break;
                }
            }

            // Asks only for the newest published post in that category (order desc, per_page 1),
            // with just its title, link and date.
            String BASE_URL = "https://sn.media.example/wp-json/wp/v2/posts?_fields=title,link,date&status=publish&categories=" + idCategorie + "&orderby=date&order=desc&per_page=1";
            ResponseEntity<ArticleWordpress[]> response = restTemplate.exchange(
                    BASE_URL,
                    HttpMethod.GET,
                    null,
                    ArticleWordpress[].class
            );
            // Assumes the category has at least one published post. An empty array makes the [0]
            // index throw ArrayIndexOutOfBoundsException, which reaches the caller;
            // SelectionnerArticleMétéo3 records such failures through bugsCronService.
            String lien = response.getBody()[0].getLink();
            // Only the two apostrophe entities are replaced. Every other entity stays in the title
            // as WordPress rendered it.
            String titre = response.getBody()[0].getTitle().getRendered().replace("&rsquo;", "'").replace("&#8217;", "'");
            System.out.println("Article Météo : " + titre);
            System.out.println("Lien article Météo : " + lien);

            LocalDateTime gmtDateTime = LocalDateTime.now(ZoneOffset.UTC);
            // Cutoff: the current UTC time minus three hours, then the hour set to heure on that
            // date, with minutes and seconds at zero. Subtracting first moves the date back when
            // the job runs shortly after midnight. At 01:30 UTC with heure 20 the cutoff is 20:00
            // of the previous day; at 23:30 UTC it is 20:00 of the same day.
            LocalDateTime gmtDateTime2Compare = gmtDateTime.minusHours(3).withHour(heure).withMinute(0).withSecond(0);

            String inputDateTime = response.getBody()[0].getDate();
            DateTimeFormatter inputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
            // The post date arrives with no offset and no fraction, so it must match
            // yyyy-MM-dd'T'HH:mm:ss exactly. Any other shape throws DateTimeParseException.
            LocalDateTime dateTime = LocalDateTime.parse(inputDateTime, inputFormatter);

            // Output formatter
            DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");

            // Format the date and time
            String outputDateTime = dateTime.format(outputFormatter);
            // Formatting and parsing back gives the same LocalDateTime as dateTime, so the test
            // below compares the post date with the cutoff, both without a zone. isAfter is
            // strict: with heure 20, a post stamped exactly 20:00:00 is not selected.
            LocalDateTime dateMeteo = LocalDateTime.parse(outputDateTime, outputFormatter);

            if (dateMeteo.isAfter(gmtDateTime2Compare)) {

                for (Auteur ami : amis) {

                    // Each author is handled on their own. An author who already has a record for
                    // this link, from any earlier run or rank, is skipped, so repeating the call
                    // with the same post adds rows only for authors who still lack one.
                    if (recommandationRepository.findFirstByLienarticleAndAuteuridOrderByDateCreationDesc(lien, ami.getId()) == null) {

                        // The same parametre collision check as in every selection path: if the
                        // current param is already stored, it jumps past the newest record's
                        // value, as described on the param field.
                        Recommandation recommandationMemeParametre = recommandationRepository.findByParametre(param);

                        if (recommandationMemeParametre != null) {
                            Recommandation derniereRecommandation = recommandationRepository.findFirstByOrderByIdDesc();
                            param = derniereRecommandation.getParametre() + 1;
                        }
                        String lienRecommandation = "https://lk.media.example/?p=";
                        // Keeps everything after the site host in the article link, and the next
                        // step appends param. Example: an article path sport/match/ with param 251
                        // gives the short-link prefix followed by sport/match/251. A link without
                        // that host text leaves split with a single element, and index 1 throws.
                        lienRecommandation = lienRecommandation + lien.split("media.example/")[1];


                        lienRecommandation = lienRecommandation +param;


                        // estenvoyer and estcliquer start as false; the send jobs flip the first
                        // and the click job flips the second. nomami keeps the first name for the
                        // message templates.
                        Recommandation recommandation = new Recommandation();
                        recommandation.setParametre(param);
                        recommandation.setCategoriearticle("Météo");
                        recommandation.setLienrecommandation(lienRecommandation);
                        recommandation.setAuteurid(ami.getId());
                        recommandation.setEstenvoyer(false);
                        recommandation.setEstcliquer(false);
                        recommandation.setLienarticle(lien);
                        recommandation.setTitrearticle(titre);
                        recommandation.setNomami(ami.getFirst_name());

                        // Channel choice for accounts created by email applies only when a phone
                        // number is present, and the WhatsApp number wins over the email address.
                        // compte always gets the contact, but estenvoyerpar is set only if the
                        // author allows that channel. EnvoyerRecommandations never sends a record
                        // whose estenvoyerpar is null. Email-created accounts without a phone
                        // match neither branch, so compte and the channel stay unset.
                        if (ami.getCreerpar().equals("email") && ami.getTelephone() != null && !ami.getTelephone().equals("")) {
                            if (ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) {

                                recommandation.setCompte(ami.getEmail());
                                if (ami.getMessagesEmail()) {
                                    recommandation.setEstenvoyerpar("email");
                                }
                            }
                            else {
                                if(ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                                    recommandation.setCompte(ami.getNumwhatsapp());
                                    if (ami.getMessagesWhatsapp()) {
                                        recommandation.setEstenvoyerpar("WhatsApp");
                                    }
                                }
                            }

                        } else if  (ami.getCreerpar().equals("téléphone")) {

                            // Phone-created accounts use WhatsApp first, then an email that does
                            // not end in the site's own domain. Failing both, the username is
                            // stored as compte with no channel, so the record is saved but never
                            // sent.
                            if (ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                                recommandation.setCompte(ami.getNumwhatsapp());
                                if (ami.getMessagesWhatsapp()) {
                                    recommandation.setEstenvoyerpar("WhatsApp");
                                }
                            }
                            else if((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && ami.getEmail() != null && !ami.getEmail().equals("") && !ami.getEmail().endsWith("@media.example")){

                                recommandation.setCompte(ami.getEmail());
                                if (ami.getMessagesEmail()) {
                                    recommandation.setEstenvoyerpar("email");
                                }
                            }
                            else if((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("") ) && (ami.getEmail() == null || ami.getEmail().equals("") || ami.getEmail().endsWith("@media.example"))) {

                                recommandation.setCompte(ami.getUsername());
                            }


                        }

                        // Rank 6 selects the last-of-the-day template in both message builders.
                        // The Météo send jobs also pass 6 as the rank shown in the email subject.
                        recommandation.setNumrecommandation(6L);



                        recommandationRepository.save(recommandation);

                        // The counter advances only after save returns, so the next author gets
                        // the next number. If save throws, the loop ends and param keeps a value
                        // that was never stored.
                        param++;
                    }
                }
            }


        }


    }

    /**
     * Runs the Météo selection with a 20:00 UTC cutoff and no guard. Any exception goes straight
     * to the caller.
     */
    @Transactional
    public void SelectionnerArticleMétéo1() {

        SelectionnerArticleMétéo(20);

    }

    /**
     * Retry pass with a 21:00 cutoff. It runs the selection only when some Météo author has no
     * Météo record created after a 22:44 reference time, which is computed from UTC minus three
     * hours as in the selection itself.
     */
    @Transactional
    public void SelectionnerArticleMétéo2() throws ParseException {

        List<Long> IdsAmis = auteurRepository.findIdAmisBycentresdinteretsContainingElement("Météo");

        if (!IdsAmis.isEmpty()) {
            LocalDateTime gmtDateTime1 = LocalDateTime.now(ZoneOffset.UTC);
            // Example: at 23:50 UTC the reference is 22:44:00 of the same day. At 00:30 UTC the
            // three-hour shift moves it to 22:44:00 of the previous day.
            LocalDateTime gmtDateTime2Compare = gmtDateTime1.minusHours(3).withHour(22).withMinute(44).withSecond(0);

            DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");

            String outputDateTime = gmtDateTime2Compare.format(outputFormatter);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            // The string round trip turns the zone-less value into a java.util.Date.
            // SimpleDateFormat parses in the JVM default time zone, so the resulting instant
            // equals 22:44 UTC only when that default is UTC.
            Date gmtDate2Compare = sdf.parse(outputDateTime);

            // Any Météo record created after the reference counts, whichever post it points to.
            List<Recommandation> recommandations = recommandationRepository.findByCategoriearticleAndDateCreationGreaterThan("Météo", gmtDate2Compare);

            if (!recommandations.isEmpty()) {
                List<Long> amisIdsrec = new ArrayList<>();
                for (Recommandation recommandation : recommandations) {
                    amisIdsrec.add(recommandation.getAuteurid());
                }
                // Finds the authors interested in Météo who have no record since the reference.
                // Example: interested ids [4, 7, 9] and records for [4, 7] give a difference of
                // [9], so the selection runs. Inside it, 4 and 7 are skipped only if their
                // existing record points to the same newest post.
                List<Long> difference = IdsAmis.stream()
                        .filter(element -> !amisIdsrec.contains(element))
                        .collect(Collectors.toList());

                if (!difference.isEmpty()) {
                    SelectionnerArticleMétéo(21);
                }


            }
            else {
                // No Météo record exists at all since the reference, so the selection runs for
                // everyone.
                SelectionnerArticleMétéo(21);
            }

        }


    }

    /**
     * Same check as SelectionnerArticleMétéo2 but with a 22:00 cutoff. Every exception, including
     * REST and parse failures, is caught, printed and stored through bugsCronService, so the
     * caller never sees it.
     */
    @Transactional
    public void SelectionnerArticleMétéo3() {
        try {
            List<Long> IdsAmis = auteurRepository.findIdAmisBycentresdinteretsContainingElement("Météo");
            if (!IdsAmis.isEmpty()) {
                LocalDateTime gmtDateTime1 = LocalDateTime.now(ZoneOffset.UTC);
                LocalDateTime gmtDateTime2Compare = gmtDateTime1.minusHours(3).withHour(22).withMinute(44).withSecond(0);

                DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");

                String outputDateTime = gmtDateTime2Compare.format(outputFormatter);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                Date gmtDate2Compare = sdf.parse(outputDateTime);

                List<Recommandation> recommandations = recommandationRepository.findByCategoriearticleAndDateCreationGreaterThan("Météo", gmtDate2Compare);

                if (!recommandations.isEmpty()) {
                    List<Long> amisIdsrec = new ArrayList<>();
                    for (Recommandation recommandation : recommandations) {
                        amisIdsrec.add(recommandation.getAuteurid());
                    }
                    List<Long> difference = IdsAmis.stream()
                            .filter(element -> !amisIdsrec.contains(element))
                            .collect(Collectors.toList());

                    if (!difference.isEmpty()) {
                        SelectionnerArticleMétéo(22);
                    }


                } else {
                    SelectionnerArticleMétéo(22);
                }

            }
        }catch (Exception e){
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            // The label identifies this job in the stored bug entries. Only e.getMessage() is
            // kept, and that can be null for some exceptions.
            bugsCronService.SaveBugCron("Cron de la 3ème sélection de Météo", e.getMessage());

        }



    }


    /**
     * Builds the plain-text chat message for a record: a greeting, a sentence that depends on the
     * rank, the title between asterisks, and the tracking link, separated by blank lines.
     * numrecommandation must not be null, since equals is called on it. A rank outside 1 to 6
     * returns an empty string.
     */
    public String getMessageRecommandationWhatsapp(Recommandation recommandation) {

        String message = "";

        // Ranks 1 and 2 open with a greeting word; ranks 3 to 6 start with the bare first name.
        if (recommandation.getNumrecommandation().equals(1L)) {

            message = "Bonjour " + recommandation.getNomami() + "\n\n";
            message = message + "Voici la 1ère recommandation de la journée, en cliquant sur le lien tu augmenteras tes revenus.\n\n";
            // Asterisks around the title make it bold in WhatsApp chat formatting.
            message = message + "*" + recommandation.getTitrearticle() + "*\n";
            message = message + recommandation.getLienrecommandation();
        }
        else if (recommandation.getNumrecommandation().equals(2L)) {
            message = "Rebonjour " + recommandation.getNomami() + "\n\n";
            message = message + "2ème recommandation du jour, clique sur le lien ci-dessous et gagne des points qui augmenteront tes revenus.\n\n";
            message = message + "*" + recommandation.getTitrearticle() + "*\n";
            message = message + recommandation.getLienrecommandation();

        }      else if (recommandation.getNumrecommandation().equals(3L)) {
            message = recommandation.getNomami() + "\n\n";
            message = message + "Le lien ci-dessous est la 3ème recommandation liée à tes centres d'intérêts, clique et augmente tes revenus.\n\n";
            message = message + "*" + recommandation.getTitrearticle() + "*\n";
            message = message + recommandation.getLienrecommandation();

        }  else if (recommandation.getNumrecommandation().equals(4L)) {
            message = recommandation.getNomami() + "\n\n";
            message = message + "Notre IA a sélectionné pour toi la 4ème recommandation, en cliquant tu augmenteras tes revenus.\n\n";
            message = message + "*" + recommandation.getTitrearticle() + "*\n";
            message = message + recommandation.getLienrecommandation();

        }      else if (recommandation.getNumrecommandation().equals(5L)) {
            message = recommandation.getNomami() + "\n\n";
            message = message + "Ci-dessous la 5ème recommandation de la journée, clique et augmente tes revenus.\n\n";
            message = message + "*" + recommandation.getTitrearticle() + "*\n";
            message = message + recommandation.getLienrecommandation();

        }     else if (recommandation.getNumrecommandation().equals(6L)) {
            message = recommandation.getNomami() + "\n\n";
            message = message + "En cette fin de soirée, voici la dernière recommandation, clique et augmente tes revenus.\n\n";
            message = message + "*" + recommandation.getTitrearticle() + "*\n";
            message = message + recommandation.getLienrecommandation();

        }

        return message;

    }

    /**
     * Builds the HTML body for the email channel: an escaped greeting, one paragraph that depends
     * on the rank, and a paragraph with the title as a link. Unlike the chat version, an unknown
     * rank still yields the greeting and the link, just without the middle sentence.
     */
    public String getMessageRecommandationEmail(Recommandation recommandation) {

        String lien = recommandation.getLienrecommandation() == null ? null : HtmlUtils.htmlEscape(recommandation.getLienrecommandation());
        // Unescaping before escaping normalises titles that already carry entities. Example: a
        // stored title 'A &amp; B' becomes 'A & B' and then 'A &amp; B' again, instead of 'A
        // &amp;amp; B', which would show the entity text in the mail.
        String titre = recommandation.getTitrearticle() == null ? null : HtmlUtils.htmlEscape(HtmlUtils.htmlUnescape(recommandation.getTitrearticle()));
        String nomami = recommandation.getNomami() == null ? null : HtmlUtils.htmlEscape(recommandation.getNomami());

        // A null name stays null through the ternary above and is then concatenated, so the
        // greeting reads 'Bonjour null'.
        String message = "<p>Bonjour " + nomami + ", <br></p>";

        if (recommandation.getNumrecommandation().equals(1L)) {
            message = message + "<p>Voici la 1ère recommandation de la journée, en cliquant sur le lien tu augmenteras tes revenus.</p>";
        }
        else if (recommandation.getNumrecommandation().equals(2L)) {

            message = message + "<p>2ème recommandation du jour, clique sur le lien ci-dessous et gagne des points qui augmenteront tes revenus.</p>";

        }      else if (recommandation.getNumrecommandation().equals(3L)) {

            message = message + "<p>Le lien ci-dessous est la 3ème recommandation liée à tes centres d'intérêts, clique et augmente tes revenus.</p>";


        }  else if (recommandation.getNumrecommandation().equals(4L)) {

            message = message + "<p>Notre IA a sélectionné pour toi la 4ème recommandation, en cliquant tu augmenteras tes revenus.</p>";


        }      else if (recommandation.getNumrecommandation().equals(5L)) {

            message = message + "<p>Ci-dessous la 5ème recommandation de la journée, clique et augmente tes revenus.</p>";

        }     else if (recommandation.getNumrecommandation().equals(6L)) {

            message = message + "<p>En cette fin de soirée, voici la dernière recommandation, clique et augmente tes revenus.</p>";


        }

        // The escaped link goes inside a single-quoted href attribute, and the escaped title
        // becomes the anchor text.
        message = message + "<p><a href='"+lien+"' >"+titre+"</a></p>";

        return message;


    }
    /**
     * Sends each record through the channel stored in estenvoyerpar, then saves the whole list
     * with one saveAll. numRecommandation appears only in the email subject as the rank shown to the reader.
     * Callers pass the rank their records carry, and the Météo jobs pass 6. Records with no
     * channel, and email records with no compte, are left unchanged and stay unsent, so later runs
     * load them again.
     */
    public void EnvoyerRecommandations(List<Recommandation> recommandations, int numRecommandation) throws MessagingException, IOException, ParseException {
        if (!recommandations.isEmpty()) {

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            // One GMT formatter is shared by all records in the batch; it is used when the send
            // date is stamped.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            for (Recommandation recommandation : recommandations) {




                // Only "WhatsApp" and "email" are recognised, by an exact, case-sensitive match.
                // Any other value is skipped just like null.
                if (recommandation.getEstenvoyerpar() != null) {

                    if (recommandation.getEstenvoyerpar().equals("WhatsApp")) {


                        // A new OkHttpClient is created for each record. Each call below is
                        // synchronous, so records are sent one after another and a slow gateway
                        // delays the whole batch.
                        OkHttpClient client = new OkHttpClient();


                        String message = getMessageRecommandationWhatsapp(recommandation);




                        // Form-encoded POST to the chat gateway. 'to' puts a '+' in front of
                        // compte, so compte must hold the number as digits with the country code
                        // and no plus sign.
                        RequestBody body = new FormBody.Builder()
                                .add("token", "ULTRAMSG_TOKEN_PLACEHOLDER")
                                .add("to", "+"+recommandation.getCompte())
                                .add("body", message)
                                .build();

                        Request request = new Request.Builder()
                                .url("https://api.ultramsg.com/INSTANCE_ID_PLACEHOLDER/messages/chat")
                                .post(body)
                                .addHeader("content-type", "application/x-www-form-urlencoded")
                                .build();

                        // execute() blocks until the gateway answers. An IOException leaves the
                        // loop and the method, so saveAll is skipped for the whole list.
                        Response response = client.newCall(request).execute();

                        // string() reads the whole response body for the log and closes it. Only a
                        // success status marks the record as sent below.
                        System.out.println(response.body().string());


                        if (response.isSuccessful()) {
                            System.out.println("recommandation envoyée");
                            recommandation.setEstenvoyer(true);
                            // Formatting the current time to whole seconds and parsing it back drops
                            // the milliseconds: 12:00:05.734 becomes 12:00:05.000. Both directions use
                            // the same GMT zone, so the instant does not move apart from that
                            // truncation.
                            String gmtDateTime = sdf.format(new Date());
                            Date date = sdf.parse(gmtDateTime);
                            recommandation.setDateenvoi(date);
                        }

                    }
                    else if (recommandation.getEstenvoyerpar().equals("email")) {

                        // An email record needs a recipient. With a null compte the record is
                        // skipped and stays unsent.
                        if (recommandation.getCompte() != null) {

                            MimeMessage message = mailSender.createMimeMessage();
                            MimeMessageHelper helper = new MimeMessageHelper(message, true);

                            // The rank in the subject comes from numRecommandation, not from the record. For
                            // example, numRecommandation = 2 produces '... recommandation 2 du jour'.
                            String subject =  recommandation.getNomami() + ", ouvre ce message recommandation "+numRecommandation+" du jour";

                            String body = getMessageRecommandationEmail(recommandation);

                            // setFrom with a display name can throw UnsupportedEncodingException,
                            // which is an IOException and fits the throws clause.
                            helper.setFrom("infos@media.example", "Le Média");
                            helper.setTo(recommandation.getCompte());
                            helper.setSubject(subject);
                            // The true flag sends the body as HTML, so the escaped paragraphs and
                            // the anchor render in the mail client.
                            helper.setText(body, true);

                            // send is synchronous. A MailException is unchecked and also ends the
                            // loop before saveAll.
                            mailSender.send(message);

                            System.out.println("recommandation envoyée");
                            recommandation.setEstenvoyer(true);
                            String gmtDateTime = sdf.format(new Date());
                            Date date = sdf.parse(gmtDateTime);
                            recommandation.setDateenvoi(date);

                        }

                    }

                }


            }

            // One batch save after the loop persists estenvoyer and dateenvoi for every record
            // that was sent in this call.
            recommandationRepository.saveAll(recommandations);

        }

    }
    /**
     * Sends every unsent Météo record, whatever its rank field holds, with 6 as the subject rank.
     * Exceptions go to the caller.
     */
    @Transactional
    public void EnvoyerArticleMétéo1() throws MessagingException, IOException, ParseException {

        List<Recommandation> recommandations = recommandationRepository.findByCategoriearticleAndEstenvoyer("Météo", false);

        if (!recommandations.isEmpty()) {

            EnvoyerRecommandations(recommandations, 6);
        }
    }
    /**
     * Same query and call as EnvoyerArticleMétéo1. At call time it picks up every Météo record
     * still unsent, including rows saved after the first pass.
     */
    @Transactional
    public void EnvoyerArticleMétéo2() throws MessagingException, IOException, ParseException {

        List<Recommandation> recommandations = recommandationRepository.findByCategoriearticleAndEstenvoyer("Météo", false);


        if (!recommandations.isEmpty()) {

            EnvoyerRecommandations(recommandations, 6);
        }
    }

    /**
     * Third Météo pass. Failures are caught and recorded under the third Météo send label instead
     * of being thrown.
     */
    @Transactional
    public void EnvoyerArticleMétéo3() {

        try {

            List<Recommandation> recommandations = recommandationRepository.findByCategoriearticleAndEstenvoyer("Météo", false);


            if (!recommandations.isEmpty()) {

                EnvoyerRecommandations(recommandations, 6);
            }
        }catch (Exception e){

            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron du 3ème envoi de Météo", e.getMessage());


        }



    }

    /**
     * Sends every unsent rank-1 record with 1 as the subject rank. Rows with no channel never
     * change state, so this query returns them again on every run.
     */
    @Transactional
    public void EnvoyerPremierEnvoi() throws MessagingException, IOException, ParseException {

        List<Recommandation> recommandations = recommandationRepository.findByEstenvoyerAndNumrecommandation(false, 1L);


        if (!recommandations.isEmpty()) {

            EnvoyerRecommandations(recommandations, 1);

        }

    }

    @Transactional
    public void EnvoyerEncorePremierEnvoi() throws MessagingException, IOException, ParseException {

        EnvoyerPremierEnvoi();

    }

    /**
     * Another rank-1 pass that touches only records still unsent at this moment.
     */
    @Transactional
    public void EnvoyerEncore2PremierEnvoi() throws MessagingException, IOException, ParseException {

        EnvoyerPremierEnvoi();
    }

    /**
     * Final rank-1 pass. It catches any exception and stores its message through bugsCronService.
     */
    @Transactional
    public void EnvoyerEncore3PremierEnvoi() {
        try {

            EnvoyerPremierEnvoi();
        } catch (Exception e) {
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron du premier envoi de recommandation", e.getMessage());

        }
    }

    /**
     * Rank-2 counterpart of EnvoyerPremierEnvoi, with 2 as the subject rank.
     */
    @Transactional
    public void EnvoyerSecondEnvoi() throws MessagingException, IOException, ParseException {

        List<Recommandation> recommandations = recommandationRepository.findByEstenvoyerAndNumrecommandation(false, 2L);

        if (!recommandations.isEmpty()) {

            EnvoyerRecommandations(recommandations,2);
        }

    }

    /**
     * Runs the rank-2 send again inside this method's transaction, since a self-call skips the
     * proxy.
     */
    @Transactional
    public void EnvoyerEncoreSecondEnvoi() throws MessagingException, IOException, ParseException {

        EnvoyerSecondEnvoi();

    }

    /**
     * Another rank-2 pass. Records already marked sent are not loaded again.
     */
    @Transactional
    public void EnvoyerEncore2SecondEnvoi() throws MessagingException, IOException, ParseException {

        EnvoyerSecondEnvoi();


    }

    /**
     * Rank-2 pass whose failures are printed and stored instead of thrown.
     */
    @Transactional
    public void EnvoyerEncore3SecondEnvoi() {
        try {

            EnvoyerSecondEnvoi();
        } catch (Exception e) {
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron du second envoi de recommandation", e.getMessage());

        }
    }


    /**
     * Sends unsent rank-3 records with 3 as the subject rank. Exceptions go to the caller.
     */
    @Transactional
    public void EnvoyerTroisiemeEnvoi() throws MessagingException, IOException, ParseException {

        List<Recommandation> recommandations = recommandationRepository.findByEstenvoyerAndNumrecommandation(false, 3L);

        if (!recommandations.isEmpty()) {

            EnvoyerRecommandations(recommandations, 3);
        }

    }

    /**
     * Runs the rank-3 send again in the caller's transaction.
     */
    @Transactional
    public void EnvoyerEncoreTroisiemeEnvoi() throws MessagingException, IOException, ParseException {

        EnvoyerTroisiemeEnvoi();
    }

    /**
     * Another rank-3 pass over whatever is still unsent.
     */
    @Transactional
    public void EnvoyerEncore2TroisiemeEnvoi() throws MessagingException, IOException, ParseException {

        EnvoyerTroisiemeEnvoi();


    }

    /**
     * Rank-3 pass that records any failure under the third send label.
     */
    @Transactional
    public void EnvoyerEncore3TroisiemeEnvoi() {
        try {

            EnvoyerTroisiemeEnvoi();
        } catch (Exception e) {
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron du 3ème envoi de recommandation", e.getMessage());

        }
    }

    /**
     * Sends unsent rank-4 records with 4 as the subject rank.
     */
    @Transactional
    public void EnvoyerQuatriemeEnvoi() throws MessagingException, IOException, ParseException {

        List<Recommandation> recommandations = recommandationRepository.findByEstenvoyerAndNumrecommandation(false, 4L);

        if (!recommandations.isEmpty()) {

            EnvoyerRecommandations(recommandations, 4);
        }

    }

    /**
     * Runs the rank-4 send again; it is a self-call, so no new transaction starts.
     */
    @Transactional
    public void EnvoyerEncoreQuatriemeEnvoi() throws MessagingException, IOException, ParseException {

        EnvoyerQuatriemeEnvoi();
    }

    /**
     * Another rank-4 pass over records still unsent.
     */
    @Transactional
    public void EnvoyerEncore2QuatriemeEnvoi() throws MessagingException, IOException, ParseException {

        EnvoyerQuatriemeEnvoi();


    }

    /**
     * Rank-4 pass that records failures through bugsCronService instead of throwing.
     */
    @Transactional
    public void EnvoyerEncore3QuatriemeEnvoi() {
        try {

            EnvoyerQuatriemeEnvoi();
        } catch (Exception e) {
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron du 4ème envoi de recommandation", e.getMessage());

        }
    }


    /**
     * Sends unsent rank-5 records with 5 as the subject rank.
     */
    @Transactional
    public void EnvoyerCinquiemeEnvoi() throws MessagingException, IOException, ParseException {

        List<Recommandation> recommandations = recommandationRepository.findByEstenvoyerAndNumrecommandation(false, 5L);

        if (!recommandations.isEmpty()) {

            EnvoyerRecommandations(recommandations, 5);
        }

    }

    /**
     * Runs the rank-5 send again within this transaction.
     */
    @Transactional
    public void EnvoyerEncoreCinquiemeEnvoi() throws MessagingException, IOException, ParseException {

        EnvoyerCinquiemeEnvoi();
    }

    /**
     * Another rank-5 pass over records still unsent.
     */
    @Transactional
    public void EnvoyerEncore2CinquiemeEnvoi() throws MessagingException, IOException, ParseException {

        EnvoyerCinquiemeEnvoi();


    }

    /**
     * Rank-5 pass that swallows and records any exception.
     */
    @Transactional
    public void EnvoyerEncore3CinquiemeEnvoi() {
        try {

            EnvoyerCinquiemeEnvoi();
        } catch (Exception e) {
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron du 5ème envoi de recommandation", e.getMessage());

        }
    }


    /**
     * Rank-1 selection for a given list of authors; the body matches SelectionnerPremierEnvoi,
     * which loads all authors with interests itself. For each author it fetches up to 50 posts
     * published after 17:00 UTC of the previous day in the author's interest categories, with
     * Météo excluded. It drops posts already recorded for that author and prefers a Horoscope post
     * when Horoscope is an interest; otherwise it takes the newest. It then saves one rank-1
     * record. An author with no candidate gets nothing.
     */
    public void reSelectionnerPremierenvoi(List<Auteur> amis){
        if (!amis.isEmpty()) {

            LocalDateTime gmt2Compare = LocalDateTime.now(ZoneOffset.UTC);
            // The cutoff is always yesterday at 17:00:00 UTC: a run at 06:00 UTC asks for posts
            // after 17:00 of the previous day. The formatted string carries no zone and is passed
            // as is to the REST 'after' filter.
            gmt2Compare = gmt2Compare.minusDays(1).withHour(17).withMinute(0).withSecond(0);
            DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
            String outputDateTime = gmt2Compare.format(outputFormatter);

            System.out.println("date de 17h : "+outputDateTime);


            // Categories are fetched once per call and reused for every author below.
            List<Categorie> categories = Arrays.asList(restTemplate.exchange("https://sn.media.example/wp-json/wp/v2/categories?_fields=id,name&per_page=100", HttpMethod.GET, null, Categorie[].class).getBody());

            for (Auteur ami : amis) {
                List<String> centredinterets = ami.getCentresdinterets();
                // Météo is removed here; Météo posts come from the SelectionnerArticleMétéo path.
                // The stream builds a new list, so the author's own interest list is not modified.
                centredinterets = centredinterets.stream().filter(c -> !c.equals("Météo")).collect(Collectors.toList());
                System.out.println("centres d'intérêts : "+centredinterets);

                String categoriesAmi="";
                // Builds a comma-separated list of ids in interest order. A comma follows each id
                // unless its interest is the last one, so when the last interest has no matching
                // category the list ends with a comma. Example: interests [Sport, Culture, X] with
                // ids 5 and 8 and no category X give '5,8,'. An empty interest list gives an empty
                // string.
                for (int i = 0; i < centredinterets.size(); i++) {
                    for (Categorie c: categories) {
                        if (c.getName().equals(centredinterets.get(i))) {
                            if (i < centredinterets.size() - 1) {
                                categoriesAmi = categoriesAmi + c.getId() + ",";
                            } else {
                                categoriesAmi = categoriesAmi + c.getId();

                            }
                        }
                    }
                }

                System.out.println("centres d'intérêts ids: "+categoriesAmi);
                // Asks for up to 50 of the newest published posts in any of those categories after
                // the cutoff. Only title, link, date and categories are returned, which is all the
                // selection reads.
                String BASE_URL = "https://sn.media.example/wp-json/wp/v2/posts?_fields=title,link,date,categories&status=publish&categories=" + categoriesAmi + "&after=" + outputDateTime + "&orderby=date&order=desc&per_page=50";

                ArticleWordpress[] response = restTemplate.exchange(
                        BASE_URL,
                        HttpMethod.GET,
                        null,
                        ArticleWordpress[].class
                ).getBody();

                // Arrays.asList gives a fixed-size view, which is why the filter below builds a
                // new list with a stream instead of removing items in place.
                List<ArticleWordpress> articleWordpresses = Arrays.asList(response);
                System.out.println("taille articles : "+articleWordpresses.size());
                for (ArticleWordpress a:articleWordpresses) {
                    System.out.println(a.getLink());
                    System.out.println(a.getTitle().getRendered());
                }
                // One repository query per post. Any earlier record for the same link and author,
                // of any rank, removes the post, so this path does not offer an author an article
                // already recorded for them.
                articleWordpresses = articleWordpresses.stream().filter(a -> recommandationRepository.findFirstByLienarticleAndAuteuridOrderByDateCreationDesc(a.getLink(), ami.getId()) == null).collect(Collectors.toList());
                System.out.println("Fin");

                if (!articleWordpresses.isEmpty()) {
                    String categorieArticle = "";

                    ArticleWordpress articleWordpress = new ArticleWordpress();

                    // Horoscope preference: when the interests include Horoscope, the first post
                    // tagged with the Horoscope category id wins, and the query returns posts
                    // newest first. The id stays at 1 if no category is named Horoscope.
                    if (centredinterets.contains("Horoscope")) {
                        Long idCatHoroscope = 1L;

                        for (Categorie cat:categories) {
                            if (cat.getName().equals("Horoscope")){
                                idCatHoroscope = cat.getId();
                                break;
                            }
                        }

                        for (ArticleWordpress a: articleWordpresses) {
                            // getCategories holds every category id of the post, so a post tagged
                            // Horoscope among other categories still matches.
                            if (Arrays.asList(a.getCategories()).contains(idCatHoroscope)) {
                                articleWordpress = a;
                                categorieArticle = "Horoscope";
                                System.out.println("horoscope existe");
                                System.out.println(articleWordpress.getLink());
                                System.out.println(articleWordpress.getTitle().getRendered());
                                System.out.println(categorieArticle);
                                break;
                            }}
                        // If the variable still equals a fresh instance, no Horoscope post was
                        // assigned, and the newest-post rule from the else branch applies.
                        if (articleWordpress.equals(new ArticleWordpress())) {
                            int i = 0;
                            // Newest-post scan: start at index 0 and replace only when a date is
                            // strictly later. indexOf returns the first equal element, so ties
                            // keep the earlier position. Example: dates 10:00, 12:00, 12:00 give i
                            // = 1.
                            LocalDateTime latestDate = LocalDateTime.parse(articleWordpresses.get(0).getDate());
                            for (ArticleWordpress articleWordpress1 : articleWordpresses) {
                                LocalDateTime currentDate = LocalDateTime.parse(articleWordpress1.getDate());
                                if (currentDate.isAfter(latestDate)) {
                                    latestDate = currentDate;
                                    i = articleWordpresses.indexOf(articleWordpress1);
                                }
                            }
                            articleWordpress = articleWordpresses.get(i);

                            for (Categorie c : categories
                            ) {
                                // categorieArticle becomes the name of the category matching the
                                // post's first listed id. It stays empty when no fetched category
                                // has that id, and an empty categories array makes [0] throw.
                                if (Objects.equals(c.getId(), articleWordpress.getCategories()[0])) {
                                    System.out.println(c.getName());
                                    categorieArticle = c.getName();
                                    break;
                                }
                            }
                            System.out.println("pas de horoscope");
                            System.out.println(articleWordpress.getLink());
                            System.out.println(articleWordpress.getTitle().getRendered());
                            System.out.println(categorieArticle);
                        }

                    }

                    else {
                        // Authors without Horoscope go straight to the newest-post scan, under the
                        // same tie rule as the fallback above.
                        int i = 0;
                        LocalDateTime latestDate = LocalDateTime.parse(articleWordpresses.get(0).getDate());
                        for (ArticleWordpress articleWordpress1 : articleWordpresses) {

                            LocalDateTime currentDate = LocalDateTime.parse(articleWordpress1.getDate());
                            if (currentDate.isAfter(latestDate)) {
                                latestDate = currentDate;
                                i = articleWordpresses.indexOf(articleWordpress1);
                            }
                        }

                        articleWordpress = articleWordpresses.get(i);

                        for (Categorie c : categories
                        ) {
                            if (Objects.equals(c.getId(), articleWordpress.getCategories()[0])) {
                                System.out.println(c.getName());
                                categorieArticle = c.getName();
                                break;
                            }
                        }
                        System.out.println("pas de horoscope dans centres d'intérêts");
                        System.out.println(articleWordpress.getLink());
                        System.out.println(articleWordpress.getTitle().getRendered());
                        System.out.println(categorieArticle);
                    }


                    // The same param reservation as in the Météo path, done after the post has
                    // been chosen.
                    Recommandation recommandation = recommandationRepository.findByParametre(param);

                    if (recommandation != null) {
                        Recommandation derniereRecommandation = recommandationRepository.findFirstByOrderByIdDesc();
                        param = derniereRecommandation.getParametre() + 1;
                    }


                    String lien = articleWordpress.getLink();

                    // The listed HTML entities are replaced with plain ASCII punctuation. Any
                    // other entity stays in the stored title, and the email builder later
                    // unescapes and escapes it again.
                    String titre = articleWordpress.getTitle().getRendered().replace("&rsquo;", "'").replace("&#8211;", "-");
                    titre = titre.replace("&#8230;", "...").replace("&#8217;", "'");


                    String lienRecommandation = "https://lk.media.example/?p=";
                    // The tracking link is built as in the Météo path: the article path after the
                    // site host, then param.
                    lienRecommandation = lienRecommandation + lien.split("media.example/")[1];
                    lienRecommandation = lienRecommandation + param;


                    recommandation = new Recommandation();
                    recommandation.setParametre(param);
                    recommandation.setCategoriearticle(categorieArticle);
                    recommandation.setLienrecommandation(lienRecommandation);
                    recommandation.setAuteurid(ami.getId());
                    recommandation.setEstenvoyer(false);
                    recommandation.setEstcliquer(false);
                    recommandation.setLienarticle(lien);
                    recommandation.setTitrearticle(titre);
                    recommandation.setNomami(ami.getFirst_name());

                    // Channel rules identical to SelectionnerArticleMétéo: WhatsApp before email,
                    // the permission flags decide estenvoyerpar, and email-created accounts
                    // without a phone get neither a contact nor a channel.
                    if (ami.getCreerpar().equals("email") && ami.getTelephone() != null && !ami.getTelephone().equals("")) {
                        if (ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) {

                            recommandation.setCompte(ami.getEmail());
                            if (ami.getMessagesEmail()) {
                                recommandation.setEstenvoyerpar("email");
                            }
                        }
                        else {
                            if(ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                                recommandation.setCompte(ami.getNumwhatsapp());
                                if (ami.getMessagesWhatsapp()) {
                                    recommandation.setEstenvoyerpar("WhatsApp");
                                }
                            }
                        }

                    } else if  (ami.getCreerpar().equals("téléphone")) {

                        if (ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                            recommandation.setCompte(ami.getNumwhatsapp());
                            if (ami.getMessagesWhatsapp()) {
                                recommandation.setEstenvoyerpar("WhatsApp");
                            }
                        }
                        else if((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && ami.getEmail() != null && !ami.getEmail().equals("") && !ami.getEmail().endsWith("@media.example")){

                            recommandation.setCompte(ami.getEmail());
                            if (ami.getMessagesEmail()) {
                                recommandation.setEstenvoyerpar("email");
                            }
                        }
                        else if((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("") ) && (ami.getEmail() == null || ami.getEmail().equals("") || ami.getEmail().endsWith("@media.example"))) {

                            recommandation.setCompte(ami.getUsername());
                        }


                    }

                    // Rank 1: EnvoyerPremierEnvoi picks these records up, and both builders use
                    // the first-of-the-day template.
                    recommandation.setNumrecommandation(1L);



                    recommandationRepository.save(recommandation);

                    // Advances the shared counter for the next author in this loop, or for any
                    // later selection call.
                    param++;


                }
            }
        }
    }
    /**
     * Rank-1 selection for every author with a non-null interest list, running the same steps as
     * reSelectionnerPremierenvoi inline. When it runs through its transactional proxy, a runtime
     * failure for any author rolls back the records saved earlier in the same call. param keeps
     * its advanced in-memory value either way.
     */
    @Transactional
    public void SelectionnerPremierEnvoi() {

        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();

        if (!amis.isEmpty()) {

            LocalDateTime gmt2Compare = LocalDateTime.now(ZoneOffset.UTC);
            gmt2Compare = gmt2Compare.minusDays(1).withHour(17).withMinute(0).withSecond(0);
            DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
            String outputDateTime = gmt2Compare.format(outputFormatter);

            System.out.println("date de 17h : "+outputDateTime);


            // One category fetch serves every author in this run.
            List<Categorie> categories = Arrays.asList(restTemplate.exchange("https://sn.media.example/wp-json/wp/v2/categories?_fields=id,name&per_page=100", HttpMethod.GET, null, Categorie[].class).getBody());

            for (Auteur ami : amis) {
                List<String> centredinterets = ami.getCentresdinterets();
                // Météo is excluded because that category has its own selection jobs.
                centredinterets = centredinterets.stream().filter(c -> !c.equals("Météo")).collect(Collectors.toList());
                System.out.println("centres d'intérêts : "+centredinterets);

                String categoriesAmi="";
                // Same id-list building as the catch-up version: a comma after each id except the
                // one for the last interest, so an unmatched last interest leaves a trailing
                // comma.
                for (int i = 0; i < centredinterets.size(); i++) {
                    for (Categorie c: categories) {
                        if (c.getName().equals(centredinterets.get(i))) {
                            if (i < centredinterets.size() - 1) {
                                categoriesAmi = categoriesAmi + c.getId() + ",";
                            } else {
                                categoriesAmi = categoriesAmi + c.getId();

                            }
                        }
                    }
                }

                System.out.println("centres d'intérêts ids: "+categoriesAmi);
                // Candidates are limited to posts published after the previous day's 17:00 UTC,
                // and at most 50 of them.
                String BASE_URL = "https://sn.media.example/wp-json/wp/v2/posts?_fields=title,link,date,categories&status=publish&categories=" + categoriesAmi + "&after=" + outputDateTime + "&orderby=date&order=desc&per_page=50";

                ArticleWordpress[] response = restTemplate.exchange(
                        BASE_URL,
                        HttpMethod.GET,
                        null,
                        ArticleWordpress[].class
                ).getBody();

                List<ArticleWordpress> articleWordpresses = Arrays.asList(response);
                System.out.println("taille articles : "+articleWordpresses.size());
                for (ArticleWordpress a:articleWordpresses) {
                    System.out.println(a.getLink());
                    System.out.println(a.getTitle().getRendered());
                }
                // This filter runs one repository query per post and per author, so a run costs up
                // to 50 lookups for each author.
                articleWordpresses = articleWordpresses.stream().filter(a -> recommandationRepository.findFirstByLienarticleAndAuteuridOrderByDateCreationDesc(a.getLink(), ami.getId()) == null).collect(Collectors.toList());
                System.out.println("Fin");

                if (!articleWordpresses.isEmpty()) {
                    String categorieArticle = "";

                    ArticleWordpress articleWordpress = new ArticleWordpress();

                    // A Horoscope interest changes only the choice of post; the category list
                    // above already includes the Horoscope id when it matches.
                    if (centredinterets.contains("Horoscope")) {
                        Long idCatHoroscope = 1L;

                        for (Categorie cat:categories) {
                            if (cat.getName().equals("Horoscope")){
                                idCatHoroscope = cat.getId();
                                break;
                            }
                        }

                        for (ArticleWordpress a: articleWordpresses) {
                            if (Arrays.asList(a.getCategories()).contains(idCatHoroscope)) {
                                articleWordpress = a;
                                categorieArticle = "Horoscope";
                                System.out.println("horoscope existe");
                                System.out.println(articleWordpress.getLink());
                                System.out.println(articleWordpress.getTitle().getRendered());
                                System.out.println(categorieArticle);
                                break;
                            }}
                        // Fallback taken when no Horoscope-tagged post survived the filter.
                        if (articleWordpress.equals(new ArticleWordpress())) {
                            int i = 0;
                            LocalDateTime latestDate = LocalDateTime.parse(articleWordpresses.get(0).getDate());
                            for (ArticleWordpress articleWordpress1 : articleWordpresses) {
                                LocalDateTime currentDate = LocalDateTime.parse(articleWordpress1.getDate());
                                if (currentDate.isAfter(latestDate)) {
                                    latestDate = currentDate;
                                    i = articleWordpresses.indexOf(articleWordpress1);
                                }
                            }
                            articleWordpress = articleWordpresses.get(i);

                            for (Categorie c : categories
                            ) {
                                if (Objects.equals(c.getId(), articleWordpress.getCategories()[0])) {
                                    System.out.println(c.getName());
                                    categorieArticle = c.getName();
                                    break;
                                }
                            }
                            System.out.println("pas de horoscope");
                            System.out.println(articleWordpress.getLink());
                            System.out.println(articleWordpress.getTitle().getRendered());
                            System.out.println(categorieArticle);
                        }

                    }

                    else {
                        // Authors without Horoscope interest take the newest remaining post.
                        int i = 0;
                        LocalDateTime latestDate = LocalDateTime.parse(articleWordpresses.get(0).getDate());
                        for (ArticleWordpress articleWordpress1 : articleWordpresses) {

                            LocalDateTime currentDate = LocalDateTime.parse(articleWordpress1.getDate());
                            if (currentDate.isAfter(latestDate)) {
                                latestDate = currentDate;
                                i = articleWordpresses.indexOf(articleWordpress1);
                            }
                        }

                        articleWordpress = articleWordpresses.get(i);

                        for (Categorie c : categories
                        ) {
                            // Only the post's first category id names the record's category, even
                            // when a later id matches one of the author's interests.
                            if (Objects.equals(c.getId(), articleWordpress.getCategories()[0])) {
                                System.out.println(c.getName());
                                categorieArticle = c.getName();
                                break;
                            }
                        }
                        System.out.println("pas de horoscope dans centres d'intérêts");
                        System.out.println(articleWordpress.getLink());
                        System.out.println(articleWordpress.getTitle().getRendered());
                        System.out.println(categorieArticle);
                    }


                    // Reserve a parametre before building the link so the link and the record
                    // share the same number.
                    Recommandation recommandation = recommandationRepository.findByParametre(param);

                    if (recommandation != null) {
                        Recommandation derniereRecommandation = recommandationRepository.findFirstByOrderByIdDesc();
                        param = derniereRecommandation.getParametre() + 1;
                    }


                    String lien = articleWordpress.getLink();

                    // The title is cleaned with the same entity replacements as in
                    // reSelectionnerPremierenvoi.
                    String titre = articleWordpress.getTitle().getRendered().replace("&rsquo;", "'").replace("&#8211;", "-");
                    titre = titre.replace("&#8230;", "...").replace("&#8217;", "'");


                    String lienRecommandation = "https://lk.media.example/?p=";
                    lienRecommandation = lienRecommandation + lien.split("media.example/")[1];
                    lienRecommandation = lienRecommandation + param;


                    recommandation = new Recommandation();
                    recommandation.setParametre(param);
                    recommandation.setCategoriearticle(categorieArticle);
                    recommandation.setLienrecommandation(lienRecommandation);
                    recommandation.setAuteurid(ami.getId());
                    recommandation.setEstenvoyer(false);
                    recommandation.setEstcliquer(false);
                    recommandation.setLienarticle(lien);
                    recommandation.setTitrearticle(titre);
                    recommandation.setNomami(ami.getFirst_name());

                    // Same delivery channel rules as every other selection path.
                    if (ami.getCreerpar().equals("email") && ami.getTelephone() != null && !ami.getTelephone().equals("")) {
                        if (ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) {

                            recommandation.setCompte(ami.getEmail());
                            if (ami.getMessagesEmail()) {
                                recommandation.setEstenvoyerpar("email");
                            }
                        }
                        else {
                            if(ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                                recommandation.setCompte(ami.getNumwhatsapp());
                                if (ami.getMessagesWhatsapp()) {
                                    recommandation.setEstenvoyerpar("WhatsApp");
                                }
                            }
                        }

                    } else if  (ami.getCreerpar().equals("téléphone")) {

                        if (ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                            recommandation.setCompte(ami.getNumwhatsapp());
                            if (ami.getMessagesWhatsapp()) {
                                recommandation.setEstenvoyerpar("WhatsApp");
                            }
                        }
                        else if((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && ami.getEmail() != null && !ami.getEmail().equals("") && !ami.getEmail().endsWith("@media.example")){

                            recommandation.setCompte(ami.getEmail());
                            if (ami.getMessagesEmail()) {
                                recommandation.setEstenvoyerpar("email");
                            }
                        }
                        else if((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("") ) && (ami.getEmail() == null || ami.getEmail().equals("") || ami.getEmail().endsWith("@media.example"))) {

                            recommandation.setCompte(ami.getUsername());
                        }


                    }

                    // Rank 1 ties this record to EnvoyerPremierEnvoi and its retries.
                    recommandation.setNumrecommandation(1L);



                    recommandationRepository.save(recommandation);

                    // The counter advances after each saved record; authors with no candidate
                    // leave it unchanged.
                    param++;


                }
            }
        }
    }


    /**
     * Catch-up pass: finds authors with interests who have no recommendation created between 05:43
     * today and now, and runs reSelectionnerPremierenvoi for those authors only.
     */
    @Transactional
    public void RelancerSelectionnerPremierEnvoi() {

        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();

        if (!amis.isEmpty()) {

            List<Long>idsAmis = new ArrayList<>();
            for (Auteur a:amis
                 ) {
                idsAmis.add(a.getId());

            }

            if (!idsAmis.isEmpty()) {


                LocalDateTime localDateTime = LocalDateTime.now();
                Date debut = Date.from(localDateTime.withHour(5).withMinute(43).withSecond(0).atZone(ZoneId.of("GMT")).toInstant());
                // LocalDateTime.now() uses the JVM default zone, and atZone(GMT) then reads those
                // wall-clock fields as GMT. The window runs from today 05:43:00 to now on that
                // reading. Before 05:43 the start lies after the end, so nothing matches.
                Date fin = Date.from(localDateTime.atZone(ZoneId.of("GMT")).toInstant());

                // Ids of authors with any recommendation, of any rank, created in the window.
                List<Long> amisIdsRecom = recommandationRepository.findAmisIdsByDateBetween(debut, fin);
                // If nobody has a recommendation in the window, every author is reselected.

                // Example: authors [1, 2, 3] with ids [1, 3] in the window leave [2] to be
                // reselected.
                idsAmis = idsAmis.stream().filter(a -> !amisIdsRecom.contains(a)).collect(Collectors.toList());
                if (!idsAmis.isEmpty()) {

                    // Reloads the remaining authors by id. Ids that no longer exist are simply
                    // absent from the result.
                    List<Auteur> amisNonRecom = auteurRepository.findAllById(idsAmis);
                    if (!amisNonRecom.isEmpty()) {

                        reSelectionnerPremierenvoi(amisNonRecom);
                    }

                }

            }
        }
    }
    /**
     * Second catch-up run. As a self-call it shares this method's transaction.
     */
    @Transactional
    public void RelancerEncoreSelectionnerPremierEnvoi() {

        RelancerSelectionnerPremierEnvoi();
    }

    /**
     * Catch-up run wrapped so that any exception is printed and stored under the first-selection
     * label.
     */
    @Transactional
    public void RelancerEncore2SelectionnerPremierEnvoi() {

        try {


            RelancerSelectionnerPremierEnvoi();
        }catch (Exception e) {
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron de la 1ère sélection de recommandation", e.getMessage());
        }

    }

    /**
     * Rank-2 selection for the given authors. Interests without Horoscope and Météo form one
     * category list, and the five newest published posts in those categories are fetched with no
     * date limit. Posts already recorded for the author are dropped, and the newest remaining one
     * becomes a rank-2 record.
     */
    public void reSelectionnerSecondenvoi(List<Auteur> amis){
        if (!amis.isEmpty()) {
            List<Categorie> categories = Arrays.asList(restTemplate.exchange("https://sn.media.example/wp-json/wp/v2/categories?_fields=id,name&per_page=100", HttpMethod.GET, null, Categorie[].class).getBody());

            for (Auteur ami : amis) {

                List<String> centredinterets = ami.getCentresdinterets();
                // An author whose only interests are Horoscope and Météo ends up with an empty
                // list, so the categories parameter below is empty.
                centredinterets = centredinterets.stream().filter(c -> !c.equals("Horoscope") && !c.equals("Météo")).collect(Collectors.toList());
                String categoriesAmi="";


                for (int i = 0; i < centredinterets.size(); i++) {
                    for (Categorie c: categories) {
                        if (c.getName().equals(centredinterets.get(i))) {
                            if (i < centredinterets.size() - 1) {
                                categoriesAmi = categoriesAmi + c.getId() + ",";
                            } else {
                                categoriesAmi = categoriesAmi + c.getId();

                            }
                        }
                    }
                }

                // With per_page=5 and no 'after' filter, an author for whom all five newest posts
                // are already recorded gets no rank-2 record in this run.
                String BASE_URL = "https://sn.media.example/wp-json/wp/v2/posts?_fields=title,link,date,categories&status=publish&categories=" + categoriesAmi + "&orderby=date&order=desc&per_page=5";

                ArticleWordpress[] response = restTemplate.exchange(
                        BASE_URL,
                        HttpMethod.GET,
                        null,
                        ArticleWordpress[].class
                ).getBody();

                List<ArticleWordpress> articleWordpresses = Arrays.asList(response);
                articleWordpresses = articleWordpresses.stream().filter(a -> recommandationRepository.findFirstByLienarticleAndAuteuridOrderByDateCreationDesc(a.getLink(), ami.getId()) == null).collect(Collectors.toList());

                if (!articleWordpresses.isEmpty()) {
                    ArticleWordpress articleWordpress = new ArticleWordpress();
                    int i = 0;
                    // The filter keeps the server's newest-first order, so no later element is
                    // strictly newer and i stays 0 unless the returned order differs.
                    LocalDateTime latestDate = LocalDateTime.parse(articleWordpresses.get(0).getDate());
                    for (ArticleWordpress articleWordpress1 : articleWordpresses) {

                        LocalDateTime currentDate = LocalDateTime.parse(articleWordpress1.getDate());
                        if (currentDate.isAfter(latestDate)) {
                            latestDate = currentDate;
                            i = articleWordpresses.indexOf(articleWordpress1);
                        }
                    }

                    articleWordpress = articleWordpresses.get(i);

                    String categorieArticle = "";
                    for (Categorie c : categories
                    ) {
                        // The category name again comes from the post's first listed id, and stays
                        // empty when that id is not among the fetched categories.
                        if (Objects.equals(c.getId(), articleWordpress.getCategories()[0])) {
                            System.out.println(c.getName());
                            categorieArticle = c.getName();
                            break;
                        }
                    }

                    // Parametre reservation, shared with every other path that creates records.
                    Recommandation recommandation = recommandationRepository.findByParametre(param);

                    if (recommandation != null) {
                        Recommandation derniereRecommandation = recommandationRepository.findFirstByOrderByIdDesc();
                        param = derniereRecommandation.getParametre() + 1;
                    }


                    String lien = articleWordpress.getLink();

                    // The same entities are replaced as in the rank-1 path, only in a different
                    // order; no replacement produces text that another one matches.
                    String titre = articleWordpress.getTitle().getRendered().replace("&rsquo;", "'");
                    titre = titre.replace("&#8230;", "...").replace("&#8211;", "-");
                    titre = titre.replace("&#8217;", "'");

                    String lienRecommandation = "https://lk.media.example/?p=";
                    lienRecommandation = lienRecommandation + lien.split("media.example/")[1];
                    lienRecommandation = lienRecommandation + param;


                    recommandation = new Recommandation();
                    recommandation.setParametre(param);
                    recommandation.setCategoriearticle(categorieArticle);
                    recommandation.setLienrecommandation(lienRecommandation);
                    recommandation.setAuteurid(ami.getId());
                    recommandation.setEstenvoyer(false);
                    recommandation.setEstcliquer(false);
                    recommandation.setLienarticle(lien);
                    recommandation.setTitrearticle(titre);
                    recommandation.setNomami(ami.getFirst_name());

                    // Channel rules are identical to the other selection paths; only the rank set
                    // below differs.
                    if (ami.getCreerpar().equals("email") && ami.getTelephone() != null && !ami.getTelephone().equals("")) {
                        if (ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) {

                            recommandation.setCompte(ami.getEmail());
                            if (ami.getMessagesEmail()) {
                                recommandation.setEstenvoyerpar("email");
                            }
                        }
                        else {
                            if(ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                                recommandation.setCompte(ami.getNumwhatsapp());
                                if (ami.getMessagesWhatsapp()) {
                                    recommandation.setEstenvoyerpar("WhatsApp");
                                }
                            }
                        }

                    } else if  (ami.getCreerpar().equals("téléphone")) {

                        if (ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                            recommandation.setCompte(ami.getNumwhatsapp());
                            if (ami.getMessagesWhatsapp()) {
                                recommandation.setEstenvoyerpar("WhatsApp");
                            }
                        }
                        else if((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && ami.getEmail() != null && !ami.getEmail().equals("") && !ami.getEmail().endsWith("@media.example")){

                            recommandation.setCompte(ami.getEmail());
                            if (ami.getMessagesEmail()) {
                                recommandation.setEstenvoyerpar("email");
                            }
                        }
                        else if((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("") ) && (ami.getEmail() == null || ami.getEmail().equals("") || ami.getEmail().endsWith("@media.example"))) {

                            recommandation.setCompte(ami.getUsername());
                        }


                    }

                    // Rank 2: EnvoyerSecondEnvoi and its retries send these records.
                    recommandation.setNumrecommandation(2L);



                    recommandationRepository.save(recommandation);

                    // The counter advances once per saved record.
                    param++;


                }

            }

        }
    }
    /**
     * Same catch-up as for rank 1, but the window starts at 08:33. An author who got a rank-1
     * record at 06:00 and nothing after 08:33 is reselected for rank 2.
     */
    @Transactional
    public void RelancerSelectionnerSecondEnvoi() {

        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();

        if (!amis.isEmpty()) {

            List<Long>idsAmis = new ArrayList<>();
            for (Auteur a:amis
            ) {
                idsAmis.add(a.getId());

            }

            if (!idsAmis.isEmpty()) {


                LocalDateTime localDateTime = LocalDateTime.now();
                // Window start at today 08:33:00, read as GMT from the JVM-local wall clock, as in
                // the rank-1 catch-up.
                Date debut = Date.from(localDateTime.withHour(8).withMinute(33).withSecond(0).atZone(ZoneId.of("GMT")).toInstant());
                Date fin = Date.from(localDateTime.atZone(ZoneId.of("GMT")).toInstant());

                List<Long> amisIdsRecom = recommandationRepository.findAmisIdsByDateBetween(debut, fin);
                // When no author has a record in the window, every author is reselected.

                idsAmis = idsAmis.stream().filter(a -> !amisIdsRecom.contains(a)).collect(Collectors.toList());
                if (!idsAmis.isEmpty()) {

                    List<Auteur> amisNonRecom = auteurRepository.findAllById(idsAmis);
                    if (!amisNonRecom.isEmpty()) {

                        reSelectionnerSecondenvoi(amisNonRecom);
                    }

                }

            }
        }
    }
    /**
     * Second rank-2 catch-up, running in this method's transaction.
     */
    @Transactional
    public void RelancerEncoreSelectionnerSecondEnvoi() {

        RelancerSelectionnerSecondEnvoi();
    }

    /**
     * Rank-2 catch-up that records any failure under the second-selection label.
     */
    @Transactional
    public void RelancerEncre2SelectionnerSecondEnvoi() {
        try {
            RelancerSelectionnerSecondEnvoi();

        } catch (Exception e) {
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron de la 2ème sélection de recommandation", e.getMessage());
        }

    }

    /**
     * Version of reSelectionnerSecondenvoi for all authors with interests. The steps are the same,
     * and a runtime failure for one author rolls back the whole run's saves when called through
     * the proxy.
     */
    @Transactional
    public void SelectionnerSecondEnvoi() {

        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();

        if (!amis.isEmpty()) {
            List<Categorie> categories = Arrays.asList(restTemplate.exchange("https://sn.media.example/wp-json/wp/v2/categories?_fields=id,name&per_page=100", HttpMethod.GET, null, Categorie[].class).getBody());

            for (Auteur ami : amis) {
                List<String> centredinterets = ami.getCentresdinterets();
                // Horoscope and Météo are excluded from rank 2 onward, unlike rank 1, which keeps
                // Horoscope.
                centredinterets = centredinterets.stream().filter(c -> !c.equals("Horoscope") && !c.equals("Météo")).collect(Collectors.toList());
                String categoriesAmi="";
                for (int i = 0; i < centredinterets.size(); i++) {
                    for (Categorie c: categories) {
                        if (c.getName().equals(centredinterets.get(i))) {
                            if (i < centredinterets.size() - 1) {
                                categoriesAmi = categoriesAmi + c.getId() + ",";
                            } else {
                                categoriesAmi = categoriesAmi + c.getId();

                            }
                        }
                    }
                }

                // The five newest posts in the combined categories, with no date limit.
                String BASE_URL = "https://sn.media.example/wp-json/wp/v2/posts?_fields=title,link,date,categories&status=publish&categories=" + categoriesAmi + "&orderby=date&order=desc&per_page=5";

                ArticleWordpress[] response = restTemplate.exchange(
                        BASE_URL,
                        HttpMethod.GET,
                        null,
                        ArticleWordpress[].class
                ).getBody();

                List<ArticleWordpress> articleWordpresses = Arrays.asList(response);
                // Posts already recorded for this author are removed, so rank 2 differs from that
                // author's rank-1 post.
                articleWordpresses = articleWordpresses.stream().filter(a -> recommandationRepository.findFirstByLienarticleAndAuteuridOrderByDateCreationDesc(a.getLink(), ami.getId()) == null).collect(Collectors.toList());

                if (!articleWordpresses.isEmpty()) {
                    ArticleWordpress articleWordpress = new ArticleWordpress();
                    int i = 0;
                    LocalDateTime latestDate = LocalDateTime.parse(articleWordpresses.get(0).getDate());
                    for (ArticleWordpress articleWordpress1 : articleWordpresses) {

                        LocalDateTime currentDate = LocalDateTime.parse(articleWordpress1.getDate());
                        if (currentDate.isAfter(latestDate)) {
                            latestDate = currentDate;
                            i = articleWordpresses.indexOf(articleWordpress1);
                        }
                    }

                    // Normally the first element, given the newest-first order of the query.
                    articleWordpress = articleWordpresses.get(i);

                    String categorieArticle = "";
                    for (Categorie c : categories
                    ) {
                        if (Objects.equals(c.getId(), articleWordpress.getCategories()[0])) {
                            System.out.println(c.getName());
                            categorieArticle = c.getName();
                            break;
                        }
                    }

                    // Reserve the parametre that both the link and the record will carry.
                    Recommandation recommandation = recommandationRepository.findByParametre(param);

                    if (recommandation != null) {
                        Recommandation derniereRecommandation = recommandationRepository.findFirstByOrderByIdDesc();
                        param = derniereRecommandation.getParametre() + 1;
                    }


                    String lien = articleWordpress.getLink();

                    // Title cleanup before the title is stored and shown in messages.
                    String titre = articleWordpress.getTitle().getRendered().replace("&rsquo;", "'");
                    titre = titre.replace("&#8230;", "...").replace("&#8211;", "-");
                    titre = titre.replace("&#8217;", "'");

                    String lienRecommandation = "https://lk.media.example/?p=";
                    lienRecommandation = lienRecommandation + lien.split("media.example/")[1];
                    lienRecommandation = lienRecommandation + param;


                    recommandation = new Recommandation();
                    recommandation.setParametre(param);
                    recommandation.setCategoriearticle(categorieArticle);
                    recommandation.setLienrecommandation(lienRecommandation);
                    recommandation.setAuteurid(ami.getId());
                    recommandation.setEstenvoyer(false);
                    recommandation.setEstcliquer(false);
                    recommandation.setLienarticle(lien);
                    recommandation.setTitrearticle(titre);
                    recommandation.setNomami(ami.getFirst_name());

                    // Same channel rules as in the rank-1 path.
                    if (ami.getCreerpar().equals("email") && ami.getTelephone() != null && !ami.getTelephone().equals("")) {
                        if (ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) {

                            recommandation.setCompte(ami.getEmail());
                            if (ami.getMessagesEmail()) {
                                recommandation.setEstenvoyerpar("email");
                            }
                        }
                        else {
                            if(ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                                recommandation.setCompte(ami.getNumwhatsapp());
                                if (ami.getMessagesWhatsapp()) {
                                    recommandation.setEstenvoyerpar("WhatsApp");
                                }
                            }
                        }

                    } else if  (ami.getCreerpar().equals("téléphone")) {

                        if (ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                            recommandation.setCompte(ami.getNumwhatsapp());
                            if (ami.getMessagesWhatsapp()) {
                                recommandation.setEstenvoyerpar("WhatsApp");
                            }
                        }
                        else if((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && ami.getEmail() != null && !ami.getEmail().equals("") && !ami.getEmail().endsWith("@media.example")){

                            recommandation.setCompte(ami.getEmail());
                            if (ami.getMessagesEmail()) {
                                recommandation.setEstenvoyerpar("email");
                            }
                        }
                        else if((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("") ) && (ami.getEmail() == null || ami.getEmail().equals("") || ami.getEmail().endsWith("@media.example"))) {

                            recommandation.setCompte(ami.getUsername());
                        }


                    }

                    // Rank 2 for the send jobs.
                    recommandation.setNumrecommandation(2L);



                    recommandationRepository.save(recommandation);

                    // The counter moves on for the next author.
                    param++;


                }

                }
        }
    }

    /**
     * Rank-3 selection for all authors with interests. Unlike ranks 1 and 2, it sends one REST
     * query per interest (Horoscope and Météo excluded), takes the three newest posts of each,
     * merges them, removes those already recorded for the author and keeps the newest. Each author
     * thus draws candidates from every interest rather than from the overall newest five.
     */
    @Transactional
    public void SélectionnerTroisiemeEnvoi() {

        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();

        if (!amis.isEmpty()) {
            List<Categorie> categories = Arrays.asList(restTemplate.exchange("https://sn.media.example/wp-json/wp/v2/categories?_fields=id,name&per_page=100", HttpMethod.GET, null, Categorie[].class).getBody());

            // idCategorie is declared once, outside the author loop. An interest with no category
            // of that name reuses the id found for the previous interest, possibly another
            // author's, or 1 on the very first lookup.
            long idCategorie = 1L;
            for (Auteur ami : amis) {
                List<String> centredinterets = ami.getCentresdinterets();
                centredinterets = centredinterets.stream().filter(c -> !c.equals("Horoscope") && !c.equals("Météo")).collect(Collectors.toList());

                List<ArticleWordpress> articleWordpresses = new ArrayList<>();
                for (int i = 0; i < centredinterets.size(); i++) {
                    for (Categorie c:categories) {
                        if (c.getName().equals(centredinterets.get(i))) {
                            idCategorie = c.getId();
                            break;
                        }
                    }


                    // The three newest published posts of that one category, with no date limit.
                    String BASE_URL = "https://sn.media.example/wp-json/wp/v2/posts?_fields=title,link,date,categories&status=publish&categories=" + idCategorie + "&per_page=3&orderby=date&order=desc";

                    ArticleWordpress[] response = restTemplate.exchange(
                            BASE_URL,
                            HttpMethod.GET,
                            null,
                            ArticleWordpress[].class
                    ).getBody();

                    // A post filed under two of the author's interest categories is added twice;
                    // the scan below still picks a single item.
                    articleWordpresses.addAll(Arrays.asList(response));
                }

                // removeIf works here because the list is an ArrayList. The rule is the same as
                // elsewhere: drop posts already recorded for this author.
                articleWordpresses.removeIf(a -> recommandationRepository.findFirstByLienarticleAndAuteuridOrderByDateCreationDesc(a.getLink(), ami.getId()) != null);

                if (!articleWordpresses.isEmpty()) {
                    ArticleWordpress articleWordpress = new ArticleWordpress();
                    int i = 0;
                    // The merged list is not in date order across interests, so this scan decides
                    // the result. Example: Sport posts at 09:00, 08:00 and 07:00 followed by a
                    // Culture post at 11:00 pick the Culture post at index 3.
                    LocalDateTime latestDate = LocalDateTime.parse(articleWordpresses.get(0).getDate());
                    for (ArticleWordpress articleWordpress1 : articleWordpresses) {

                        LocalDateTime currentDate = LocalDateTime.parse(articleWordpress1.getDate());
                        if (currentDate.isAfter(latestDate)) {
                            latestDate = currentDate;
                            i = articleWordpresses.indexOf(articleWordpress1);
                        }
                    }

                    articleWordpress = articleWordpresses.get(i);

                    String categorieArticle = "";
                    for (Categorie c : categories
                    ) {
                        // The first listed category of the chosen post names the record's
                        // category, which may differ from the interest that brought the post in.
                        if (Objects.equals(c.getId(), articleWordpress.getCategories()[0])) {
                            System.out.println(c.getName());
                            categorieArticle = c.getName();
                            break;
                        }
                    }

                    // The same parametre reservation as in the other selection paths.
                    Recommandation recommandation = recommandationRepository.findByParametre(param);

                    if (recommandation != null) {
                        Recommandation derniereRecommandation = recommandationRepository.findFirstByOrderByIdDesc();
                        param = derniereRecommandation.getParametre() + 1;
                    }


                    String lien = articleWordpress.getLink();

                    // Entity replacements for the stored title.
                    String titre = articleWordpress.getTitle().getRendered().replace("&rsquo;", "'").replace("&#8217;", "'");
                    titre = titre.replace("&#8230;", "...").replace("&#8211;", "-");

                    String lienRecommandation = "https://lk.media.example/?p=";
                    lienRecommandation = lienRecommandation + lien.split("media.example/")[1];
                    lienRecommandation = lienRecommandation + param;


                    recommandation = new Recommandation();
                    recommandation.setParametre(param);
                    recommandation.setCategoriearticle(categorieArticle);
                    recommandation.setLienrecommandation(lienRecommandation);
                    recommandation.setAuteurid(ami.getId());
                    recommandation.setEstenvoyer(false);
                    recommandation.setEstcliquer(false);
                    recommandation.setLienarticle(lien);
                    recommandation.setTitrearticle(titre);
                    recommandation.setNomami(ami.getFirst_name());

                    // Channel rules identical to the other selection paths.
                    if (ami.getCreerpar().equals("email") && ami.getTelephone() != null && !ami.getTelephone().equals("")) {
                        if (ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) {

                            recommandation.setCompte(ami.getEmail());
                            if (ami.getMessagesEmail()) {
                                recommandation.setEstenvoyerpar("email");
                            }
                        }
                        else {
                            if(ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                                recommandation.setCompte(ami.getNumwhatsapp());
                                if (ami.getMessagesWhatsapp()) {
                                    recommandation.setEstenvoyerpar("WhatsApp");
                                }
                            }
                        }

                    } else if  (ami.getCreerpar().equals("téléphone")) {

                        if (ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                            recommandation.setCompte(ami.getNumwhatsapp());
                            if (ami.getMessagesWhatsapp()) {
                                recommandation.setEstenvoyerpar("WhatsApp");
                            }
                        }
                        else if((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && ami.getEmail() != null && !ami.getEmail().equals("") && !ami.getEmail().endsWith("@media.example")){

                            recommandation.setCompte(ami.getEmail());
                            if (ami.getMessagesEmail()) {
                                recommandation.setEstenvoyerpar("email");
                            }
                        }
                        else if((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("") ) && (ami.getEmail() == null || ami.getEmail().equals("") || ami.getEmail().endsWith("@media.example"))) {

                            recommandation.setCompte(ami.getUsername());
                        }


                    }

                    // Rank 3: EnvoyerTroisiemeEnvoi and its retries send these records.
                    recommandation.setNumrecommandation(3L);



                    recommandationRepository.save(recommandation);

                    // The counter advances for the next author.
                    param++;


                }

            }
        }
    }

    /**
     * Catch-up rank-3 selection for given authors. It uses the combined-category query with five
     * posts, like reSelectionnerSecondenvoi, not the per-interest queries of
     * SélectionnerTroisiemeEnvoi.
     */
    public void reSelectionnerTroisiemeenvoi(List<Auteur> amis){
        if (!amis.isEmpty()) {
            List<Categorie> categories = Arrays.asList(restTemplate.exchange("https://sn.media.example/wp-json/wp/v2/categories?_fields=id,name&per_page=100", HttpMethod.GET, null, Categorie[].class).getBody());

            for (Auteur ami : amis) {

                List<String> centredinterets = ami.getCentresdinterets();
                centredinterets = centredinterets.stream().filter(c -> !c.equals("Horoscope") && !c.equals("Météo")).collect(Collectors.toList());
                String categoriesAmi="";
                for (int i = 0; i < centredinterets.size(); i++) {
                    for (Categorie c: categories) {
                        if (c.getName().equals(centredinterets.get(i))) {
                            if (i < centredinterets.size() - 1) {
                                categoriesAmi = categoriesAmi + c.getId() + ",";
                            } else {
                                categoriesAmi = categoriesAmi + c.getId();

                            }
                        }
                    }
                }

                // One query over all of the author's remaining interest categories, limited to the
                // five newest posts.
                String BASE_URL = "https://sn.media.example/wp-json/wp/v2/posts?_fields=title,link,date,categories&status=publish&categories=" + categoriesAmi + "&orderby=date&order=desc&per_page=5";

                ArticleWordpress[] response = restTemplate.exchange(
                        BASE_URL,
                        HttpMethod.GET,
                        null,
                        ArticleWordpress[].class
                ).getBody();

                List<ArticleWordpress> articleWordpresses = Arrays.asList(response);
                // Posts already recorded for the author, including the rank-1 and rank-2 choices,
                // are removed here.
                articleWordpresses = articleWordpresses.stream().filter(a -> recommandationRepository.findFirstByLienarticleAndAuteuridOrderByDateCreationDesc(a.getLink(), ami.getId()) == null).collect(Collectors.toList());

                if (!articleWordpresses.isEmpty()) {
                    ArticleWordpress articleWordpress = new ArticleWordpress();
                    int i = 0;
                    LocalDateTime latestDate = LocalDateTime.parse(articleWordpresses.get(0).getDate());
                    for (ArticleWordpress articleWordpress1 : articleWordpresses) {

                        LocalDateTime currentDate = LocalDateTime.parse(articleWordpress1.getDate());
                        if (currentDate.isAfter(latestDate)) {
                            latestDate = currentDate;
                            i = articleWordpresses.indexOf(articleWordpress1);
                        }
                    }

                    articleWordpress = articleWordpresses.get(i);

                    String categorieArticle = "";
                    for (Categorie c : categories
                    ) {
                        if (Objects.equals(c.getId(), articleWordpress.getCategories()[0])) {
                            System.out.println(c.getName());
                            categorieArticle = c.getName();
                            break;
                        }
                    }

                    // Parametre reservation before the link is built.
                    Recommandation recommandation = recommandationRepository.findByParametre(param);

                    if (recommandation != null) {
                        Recommandation derniereRecommandation = recommandationRepository.findFirstByOrderByIdDesc();
                        param = derniereRecommandation.getParametre() + 1;
                    }


                    String lien = articleWordpress.getLink();

                    String titre = articleWordpress.getTitle().getRendered().replace("&rsquo;", "'");
                    titre = titre.replace("&#8230;", "...");
                    titre = titre.replace("&#8217;", "'").replace("&#8211;", "-");

                    String lienRecommandation = "https://lk.media.example/?p=";
                    lienRecommandation = lienRecommandation + lien.split("media.example/")[1];
                    lienRecommandation = lienRecommandation + param;


                    recommandation = new Recommandation();
                    recommandation.setParametre(param);
                    recommandation.setCategoriearticle(categorieArticle);
                    recommandation.setLienrecommandation(lienRecommandation);
                    recommandation.setAuteurid(ami.getId());
                    recommandation.setEstenvoyer(false);
                    recommandation.setEstcliquer(false);
                    recommandation.setLienarticle(lien);
                    recommandation.setTitrearticle(titre);
                    recommandation.setNomami(ami.getFirst_name());

                    if (ami.getCreerpar().equals("email") && ami.getTelephone() != null && !ami.getTelephone().equals("")) {
                        if (ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) {

                            recommandation.setCompte(ami.getEmail());
                            if (ami.getMessagesEmail()) {
                                recommandation.setEstenvoyerpar("email");
                            }
                        }
                        else {
                            if(ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                                recommandation.setCompte(ami.getNumwhatsapp());
                                if (ami.getMessagesWhatsapp()) {
                                    recommandation.setEstenvoyerpar("WhatsApp");
                                }
                            }
                        }

                    } else if  (ami.getCreerpar().equals("téléphone")) {

                        if (ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                            recommandation.setCompte(ami.getNumwhatsapp());
                            if (ami.getMessagesWhatsapp()) {
                                recommandation.setEstenvoyerpar("WhatsApp");
                            }
                        }
                        else if((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && ami.getEmail() != null && !ami.getEmail().equals("") && !ami.getEmail().endsWith("@media.example")){

                            recommandation.setCompte(ami.getEmail());
                            if (ami.getMessagesEmail()) {
                                recommandation.setEstenvoyerpar("email");
                            }
                        }
                        else if((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("") ) && (ami.getEmail() == null || ami.getEmail().equals("") || ami.getEmail().endsWith("@media.example"))) {

                            recommandation.setCompte(ami.getUsername());
                        }


                    }

                    // Rank 3 for the send jobs.
                    recommandation.setNumrecommandation(3L);



                    recommandationRepository.save(recommandation);
                    param++;

                }
            }
        }
    }
    /**
     * Catch-up for rank 3: authors with no recommendation since 11:11 today get a rank-3 record.
     */
    @Transactional
    public void RelancerSelectionnerTroisiemeEnvoi() {

        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();

        if (!amis.isEmpty()) {

            List<Long>idsAmis = new ArrayList<>();
            for (Auteur a:amis
            ) {
                idsAmis.add(a.getId());

            }

            if (!idsAmis.isEmpty()) {


                LocalDateTime localDateTime = LocalDateTime.now();
                // The window starts at 11:11, just before the rank-3 selection, so an author who
                // received only a rank-2 record is reselected here.
                Date debut = Date.from(localDateTime.withHour(11).withMinute(11).withSecond(0).atZone(ZoneId.of("GMT")).toInstant());
                Date fin = Date.from(localDateTime.atZone(ZoneId.of("GMT")).toInstant());

                List<Long> amisIdsRecom = recommandationRepository.findAmisIdsByDateBetween(debut, fin);

                // Keeps only the author ids that are absent from the window's results.
                idsAmis = idsAmis.stream().filter(a -> !amisIdsRecom.contains(a)).collect(Collectors.toList());
                if (!idsAmis.isEmpty()) {

                    List<Auteur> amisNonRecom = auteurRepository.findAllById(idsAmis);
                    if (!amisNonRecom.isEmpty()) {

                        reSelectionnerTroisiemeenvoi(amisNonRecom);
                    }

                }

            }

        }
    }
    /**
     * Second rank-3 catch-up, run as a self-call in this transaction.
     */
    @Transactional
    public void RelancerEncoreSelectionnerTroisiemeEnvoi() {

        RelancerSelectionnerTroisiemeEnvoi();
    }

    /**
     * Rank-3 catch-up that records failures under the third-selection label.
     */
    @Transactional
    public void RelancerEncre2SelectionnerTroisiemeEnvoi() {
        try {

            RelancerSelectionnerTroisiemeEnvoi();
        }catch (Exception e) {
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron de la 3ème sélection de recommandation", e.getMessage());
        }

    }

    /**
     * Rank-4 selection with the same per-interest gathering as SélectionnerTroisiemeEnvoi. The
     * already-recorded filter makes it choose a post other than the author's earlier choices.
     */
    @Transactional
    public void SélectionnerQuatriemeEnvoi() {

        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();

        if (!amis.isEmpty()) {
            List<Categorie> categories = Arrays.asList(restTemplate.exchange("https://sn.media.example/wp-json/wp/v2/categories?_fields=id,name&per_page=100", HttpMethod.GET, null, Categorie[].class).getBody());

            // Shared across authors, so an interest with no category reuses the last id found.
            long idCategorie = 1L;
            for (Auteur ami : amis) {
                List<String> centredinterets = ami.getCentresdinterets();
                centredinterets = centredinterets.stream().filter(c -> !c.equals("Horoscope") && !c.equals("Météo")).collect(Collectors.toList());

                List<ArticleWordpress> articleWordpresses = new ArrayList<>();
                for (int i = 0; i < centredinterets.size(); i++) {
                    for (Categorie c:categories) {
                        if (c.getName().equals(centredinterets.get(i))) {
                            idCategorie = c.getId();
                            break;
                        }
                    }


                    // Three newest posts for each interest category.
                    String BASE_URL = "https://sn.media.example/wp-json/wp/v2/posts?_fields=title,link,date,categories&status=publish&categories=" + idCategorie + "&per_page=3&orderby=date&order=desc";

                    ArticleWordpress[] response = restTemplate.exchange(
                            BASE_URL,
                            HttpMethod.GET,
                            null,
                            ArticleWordpress[].class
                    ).getBody();

                    articleWordpresses.addAll(Arrays.asList(response));
                }

                // Drops posts already recorded for the author in any rank.
                articleWordpresses.removeIf(a -> recommandationRepository.findFirstByLienarticleAndAuteuridOrderByDateCreationDesc(a.getLink(), ami.getId()) != null);

                if (!articleWordpresses.isEmpty()) {
                    ArticleWordpress articleWordpress = new ArticleWordpress();
                    int i = 0;
                    // The newest post across all merged interest lists wins, and ties keep the
                    // first occurrence.
                    LocalDateTime latestDate = LocalDateTime.parse(articleWordpresses.get(0).getDate());
                    for (ArticleWordpress articleWordpress1 : articleWordpresses) {

                        LocalDateTime currentDate = LocalDateTime.parse(articleWordpress1.getDate());
                        if (currentDate.isAfter(latestDate)) {
                            latestDate = currentDate;
                            i = articleWordpresses.indexOf(articleWordpress1);
                        }
                    }

                    articleWordpress = articleWordpresses.get(i);

                    String categorieArticle = "";
                    for (Categorie c : categories
                    ) {
                        if (Objects.equals(c.getId(), articleWordpress.getCategories()[0])) {
                            System.out.println(c.getName());
                            categorieArticle = c.getName();
                            break;
                        }
                    }

                    // Parametre reservation shared with all other creators of records.
                    Recommandation recommandation = recommandationRepository.findByParametre(param);

                    if (recommandation != null) {
                        Recommandation derniereRecommandation = recommandationRepository.findFirstByOrderByIdDesc();
                        param = derniereRecommandation.getParametre() + 1;
                    }


                    String lien = articleWordpress.getLink();

                    String titre = articleWordpress.getTitle().getRendered().replace("&rsquo;", "'");
                    // Title cleanup, with the three remaining entities replaced in one chain.
                    titre = titre.replace("&#8230;", "...").replace("&#8211;", "-").replace("&#8217;", "'");

                    String lienRecommandation = "https://lk.media.example/?p=";
                    lienRecommandation = lienRecommandation + lien.split("media.example/")[1];
                    lienRecommandation = lienRecommandation + param;


                    recommandation = new Recommandation();
                    recommandation.setParametre(param);
                    recommandation.setCategoriearticle(categorieArticle);
                    recommandation.setLienrecommandation(lienRecommandation);
                    recommandation.setAuteurid(ami.getId());
                    recommandation.setEstenvoyer(false);
                    recommandation.setEstcliquer(false);
                    recommandation.setLienarticle(lien);
                    recommandation.setTitrearticle(titre);
                    recommandation.setNomami(ami.getFirst_name());

                    // Same channel rules as the other paths.
                    if (ami.getCreerpar().equals("email") && ami.getTelephone() != null && !ami.getTelephone().equals("")) {
                        if (ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) {

                            recommandation.setCompte(ami.getEmail());
                            if (ami.getMessagesEmail()) {
                                recommandation.setEstenvoyerpar("email");
                            }
                        }
                        else {
                            if(ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                                recommandation.setCompte(ami.getNumwhatsapp());
                                if (ami.getMessagesWhatsapp()) {
                                    recommandation.setEstenvoyerpar("WhatsApp");
                                }
                            }
                        }

                    } else if  (ami.getCreerpar().equals("téléphone")) {

                        if (ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                            recommandation.setCompte(ami.getNumwhatsapp());
                            if (ami.getMessagesWhatsapp()) {
                                recommandation.setEstenvoyerpar("WhatsApp");
                            }
                        }
                        else if((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && ami.getEmail() != null && !ami.getEmail().equals("") && !ami.getEmail().endsWith("@media.example")){

                            recommandation.setCompte(ami.getEmail());
                            if (ami.getMessagesEmail()) {
                                recommandation.setEstenvoyerpar("email");
                            }
                        }
                        else if((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("") ) && (ami.getEmail() == null || ami.getEmail().equals("") || ami.getEmail().endsWith("@media.example"))) {

                            recommandation.setCompte(ami.getUsername());
                        }


                    }

                    // Rank 4: EnvoyerQuatriemeEnvoi and its retries send these records.
                    recommandation.setNumrecommandation(4L);



                    recommandationRepository.save(recommandation);
                    param++;

                }

            }
        }
    }

    /**
     * Catch-up rank-4 selection for given authors, built on the five-post combined query like the
     * other reSelectionner methods.
     */
    public void reSelectionnerQuatriemeenvoi(List<Auteur> amis){
        if (!amis.isEmpty()) {
            List<Categorie> categories = Arrays.asList(restTemplate.exchange("https://sn.media.example/wp-json/wp/v2/categories?_fields=id,name&per_page=100", HttpMethod.GET, null, Categorie[].class).getBody());

            for (Auteur ami : amis) {

                List<String> centredinterets = ami.getCentresdinterets();
                centredinterets = centredinterets.stream().filter(c -> !c.equals("Horoscope") && !c.equals("Météo")).collect(Collectors.toList());
                String categoriesAmi="";
                for (int i = 0; i < centredinterets.size(); i++) {
                    for (Categorie c: categories) {
                        if (c.getName().equals(centredinterets.get(i))) {
                            if (i < centredinterets.size() - 1) {
                                categoriesAmi = categoriesAmi + c.getId() + ",";
                            } else {
                                categoriesAmi = categoriesAmi + c.getId();

                            }
                        }
                    }
                }

                // Five newest posts across the author's interests, with no date limit.
                String BASE_URL = "https://sn.media.example/wp-json/wp/v2/posts?_fields=title,link,date,categories&status=publish&categories=" + categoriesAmi + "&orderby=date&order=desc&per_page=5";

                ArticleWordpress[] response = restTemplate.exchange(
                        BASE_URL,
                        HttpMethod.GET,
                        null,
                        ArticleWordpress[].class
                ).getBody();

                List<ArticleWordpress> articleWordpresses = Arrays.asList(response);
                // Posts already recorded for this author are removed; if none remain, the author
                // is skipped.
                articleWordpresses = articleWordpresses.stream().filter(a -> recommandationRepository.findFirstByLienarticleAndAuteuridOrderByDateCreationDesc(a.getLink(), ami.getId()) == null).collect(Collectors.toList());

                if (!articleWordpresses.isEmpty()) {
                    ArticleWordpress articleWordpress = new ArticleWordpress();
                    int i = 0;
                    LocalDateTime latestDate = LocalDateTime.parse(articleWordpresses.get(0).getDate());
                    for (ArticleWordpress articleWordpress1 : articleWordpresses) {

                        LocalDateTime currentDate = LocalDateTime.parse(articleWordpress1.getDate());
                        if (currentDate.isAfter(latestDate)) {
                            latestDate = currentDate;
                            i = articleWordpresses.indexOf(articleWordpress1);
                        }
                    }

                    articleWordpress = articleWordpresses.get(i);

                    String categorieArticle = "";
                    for (Categorie c : categories
                    ) {
                        if (Objects.equals(c.getId(), articleWordpress.getCategories()[0])) {
                            System.out.println(c.getName());
                            categorieArticle = c.getName();
                            break;
                        }
                    }

                    // The same reservation of the next free parametre.
                    Recommandation recommandation = recommandationRepository.findByParametre(param);

                    if (recommandation != null) {
                        Recommandation derniereRecommandation = recommandationRepository.findFirstByOrderByIdDesc();
                        param = derniereRecommandation.getParametre() + 1;
                    }


                    String lien = articleWordpress.getLink();

                    String titre = articleWordpress.getTitle().getRendered().replace("&rsquo;", "'");
                    titre = titre.replace("&#8230;", "...");
                    titre = titre.replace("&#8217;", "'").replace("&#8211;", "-");

                    String lienRecommandation = "https://lk.media.example/?p=";
                    lienRecommandation = lienRecommandation + lien.split("media.example/")[1];
                    lienRecommandation = lienRecommandation + param;


                    recommandation = new Recommandation();
                    recommandation.setParametre(param);
                    recommandation.setCategoriearticle(categorieArticle);
                    recommandation.setLienrecommandation(lienRecommandation);
                    recommandation.setAuteurid(ami.getId());
                    recommandation.setEstenvoyer(false);
                    recommandation.setEstcliquer(false);
                    recommandation.setLienarticle(lien);
                    recommandation.setTitrearticle(titre);
                    recommandation.setNomami(ami.getFirst_name());


                    // Channel rules unchanged from the other selection paths.
                    if (ami.getCreerpar().equals("email") && ami.getTelephone() != null && !ami.getTelephone().equals("")) {
                        if (ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) {

                            recommandation.setCompte(ami.getEmail());
                            if (ami.getMessagesEmail()) {
                                recommandation.setEstenvoyerpar("email");
                            }
                        }
                        else {
                            if(ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                                recommandation.setCompte(ami.getNumwhatsapp());
                                if (ami.getMessagesWhatsapp()) {
                                    recommandation.setEstenvoyerpar("WhatsApp");
                                }
                            }
                        }

                    } else if  (ami.getCreerpar().equals("téléphone")) {

                        if (ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                            recommandation.setCompte(ami.getNumwhatsapp());
                            if (ami.getMessagesWhatsapp()) {
                                recommandation.setEstenvoyerpar("WhatsApp");
                            }
                        }
                        else if((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && ami.getEmail() != null && !ami.getEmail().equals("") && !ami.getEmail().endsWith("@media.example")){

                            recommandation.setCompte(ami.getEmail());
                            if (ami.getMessagesEmail()) {
                                recommandation.setEstenvoyerpar("email");
                            }
                        }
                        else if((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("") ) && (ami.getEmail() == null || ami.getEmail().equals("") || ami.getEmail().endsWith("@media.example"))) {

                            recommandation.setCompte(ami.getUsername());
                        }


                    }
                    // Rank 4 for the send jobs.
                    recommandation.setNumrecommandation(4L);



                    recommandationRepository.save(recommandation);
                    param++;

                }
            }
        }
    }
    /**
     * Catch-up for rank 4. Authors with no recommendation since 13:40 today are reselected.
     */
    @Transactional
    public void RelancerSelectionnerQuatriemeEnvoi() {

        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();

        if (!amis.isEmpty()) {

            List<Long>idsAmis = new ArrayList<>();
            for (Auteur a:amis
            ) {
                idsAmis.add(a.getId());

            }

            if (!idsAmis.isEmpty()) {


                LocalDateTime localDateTime = LocalDateTime.now();
                // Window from today 13:40:00 to now, both read as GMT from the JVM-local clock.
                Date debut = Date.from(localDateTime.withHour(13).withMinute(40).withSecond(0).atZone(ZoneId.of("GMT")).toInstant());
                Date fin = Date.from(localDateTime.atZone(ZoneId.of("GMT")).toInstant());

                List<Long> amisIdsRecom = recommandationRepository.findAmisIdsByDateBetween(debut, fin);

                idsAmis = idsAmis.stream().filter(a -> !amisIdsRecom.contains(a)).collect(Collectors.toList());
                if (!idsAmis.isEmpty()) {

                    List<Auteur> amisNonRecom = auteurRepository.findAllById(idsAmis);
                    if (!amisNonRecom.isEmpty()) {

                        reSelectionnerQuatriemeenvoi(amisNonRecom);
                    }

                }

            }
        }
    }
    /**
     * Second rank-4 catch-up, a self-call in this transaction.
     */
    @Transactional
    public void RelancerEncoreSelectionnerQuatriemeEnvoi() {

        RelancerSelectionnerQuatriemeEnvoi();
    }

    /**
     * Rank-4 catch-up that stores any failure under the fourth-selection label.
     */
    @Transactional
    public void RelancerEncre2SelectionnerQuatriemeEnvoi() {
        try {
            RelancerSelectionnerQuatriemeEnvoi();
        }catch (Exception e) {
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron de la 4ème sélection de recommandation", e.getMessage());
        }

    }

    /**
     * Rank-5 selection, with the same per-interest gathering as ranks 3 and 4. Posts already given
     * to the author in earlier ranks are excluded.
     */
    @Transactional
    public void SélectionnerCinquiemeEnvoi() {

        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();

        if (!amis.isEmpty()) {
            List<Categorie> categories = Arrays.asList(restTemplate.exchange("https://sn.media.example/wp-json/wp/v2/categories?_fields=id,name&per_page=100", HttpMethod.GET, null, Categorie[].class).getBody());

            // One variable for every author, so unmatched interests fall back to the last id
            // found.
            long idCategorie = 1L;
            for (Auteur ami : amis) {
                List<String> centredinterets = ami.getCentresdinterets();
                centredinterets = centredinterets.stream().filter(c -> !c.equals("Horoscope") && !c.equals("Météo")).collect(Collectors.toList());

                List<ArticleWordpress> articleWordpresses = new ArrayList<>();
                for (int i = 0; i < centredinterets.size(); i++) {
                    for (Categorie c:categories) {
                        if (c.getName().equals(centredinterets.get(i))) {
                            idCategorie = c.getId();
                            break;
                        }
                    }


                    // Up to three posts for each interest category.
                    String BASE_URL = "https://sn.media.example/wp-json/wp/v2/posts?_fields=title,link,date,categories&status=publish&categories=" + idCategorie + "&per_page=3&orderby=date&order=desc";

                    ArticleWordpress[] response = restTemplate.exchange(
                            BASE_URL,
                            HttpMethod.GET,
                            null,
                            ArticleWordpress[].class
                    ).getBody();

                    articleWordpresses.addAll(Arrays.asList(response));
                }

                // Posts already recorded for the author are removed before choosing.
                articleWordpresses.removeIf(a -> recommandationRepository.findFirstByLienarticleAndAuteuridOrderByDateCreationDesc(a.getLink(), ami.getId()) != null);

                if (!articleWordpresses.isEmpty()) {
                    ArticleWordpress articleWordpress = new ArticleWordpress();
                    int i = 0;
                    LocalDateTime latestDate = LocalDateTime.parse(articleWordpresses.get(0).getDate());
                    for (ArticleWordpress articleWordpress1 : articleWordpresses) {

                        LocalDateTime currentDate = LocalDateTime.parse(articleWordpress1.getDate());
                        if (currentDate.isAfter(latestDate)) {
                            latestDate = currentDate;
                            i = articleWordpresses.indexOf(articleWordpress1);
                        }
                    }

                    // The newest remaining post across every interest list.
                    articleWordpress = articleWordpresses.get(i);

                    String categorieArticle = "";
                    for (Categorie c : categories
                    ) {
                        if (Objects.equals(c.getId(), articleWordpress.getCategories()[0])) {
                            System.out.println(c.getName());
                            categorieArticle = c.getName();
                            break;
                        }
                    }

                    // Parametre reservation, as in every selection method.
                    Recommandation recommandation = recommandationRepository.findByParametre(param);

                    if (recommandation != null) {
                        Recommandation derniereRecommandation = recommandationRepository.findFirstByOrderByIdDesc();
                        param = derniereRecommandation.getParametre() + 1;
                    }


                    String lien = articleWordpress.getLink();

                    // Entity replacements before the title is stored.
                    String titre = articleWordpress.getTitle().getRendered().replace("&rsquo;", "'").replace("&#8217;", "'");
                    titre = titre.replace("&#8230;", "...").replace("&#8211;", "-");

                    String lienRecommandation = "https://lk.media.example/?p=";
                    lienRecommandation = lienRecommandation + lien.split("media.example/")[1];
                    lienRecommandation = lienRecommandation + param;


                    recommandation = new Recommandation();
                    recommandation.setParametre(param);
                    recommandation.setCategoriearticle(categorieArticle);
                    recommandation.setLienrecommandation(lienRecommandation);
                    recommandation.setAuteurid(ami.getId());
                    recommandation.setEstenvoyer(false);
                    recommandation.setEstcliquer(false);
                    recommandation.setLienarticle(lien);
                    recommandation.setTitrearticle(titre);
                    recommandation.setNomami(ami.getFirst_name());

                    // Channel rules identical to the other paths.
                    if (ami.getCreerpar().equals("email") && ami.getTelephone() != null && !ami.getTelephone().equals("")) {
                        if (ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) {

                            recommandation.setCompte(ami.getEmail());
                            if (ami.getMessagesEmail()) {
                                recommandation.setEstenvoyerpar("email");
                            }
                        }
                        else {
                            if(ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                                recommandation.setCompte(ami.getNumwhatsapp());
                                if (ami.getMessagesWhatsapp()) {
                                    recommandation.setEstenvoyerpar("WhatsApp");
                                }
                            }
                        }

                    } else if  (ami.getCreerpar().equals("téléphone")) {

                        if (ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                            recommandation.setCompte(ami.getNumwhatsapp());
                            if (ami.getMessagesWhatsapp()) {
                                recommandation.setEstenvoyerpar("WhatsApp");
                            }
                        }
                        else if((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && ami.getEmail() != null && !ami.getEmail().equals("") && !ami.getEmail().endsWith("@media.example")){

                            recommandation.setCompte(ami.getEmail());
                            if (ami.getMessagesEmail()) {
                                recommandation.setEstenvoyerpar("email");
                            }
                        }
                        else if((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("") ) && (ami.getEmail() == null || ami.getEmail().equals("") || ami.getEmail().endsWith("@media.example"))) {

                            recommandation.setCompte(ami.getUsername());
                        }


                    }

                    // Rank 5: EnvoyerCinquiemeEnvoi and its retries send these records.
                    recommandation.setNumrecommandation(5L);



                    recommandationRepository.save(recommandation);
                    param++;

                }

            }
        }
    }

    /**
     * Catch-up rank-5 selection for given authors, using the combined five-post query.
     */
    public void reSelectionnerCinquiemeenvoi(List<Auteur> amis){
        if (!amis.isEmpty()) {
            List<Categorie> categories = Arrays.asList(restTemplate.exchange("https://sn.media.example/wp-json/wp/v2/categories?_fields=id,name&per_page=100", HttpMethod.GET, null, Categorie[].class).getBody());

            for (Auteur ami : amis) {

                List<String> centredinterets = ami.getCentresdinterets();
                centredinterets = centredinterets.stream().filter(c -> !c.equals("Horoscope") && !c.equals("Météo")).collect(Collectors.toList());
                String categoriesAmi="";
                for (int i = 0; i < centredinterets.size(); i++) {
                    for (Categorie c: categories) {
                        if (c.getName().equals(centredinterets.get(i))) {
                            if (i < centredinterets.size() - 1) {
                                categoriesAmi = categoriesAmi + c.getId() + ",";
                            } else {
                                categoriesAmi = categoriesAmi + c.getId();

                            }
                        }
                    }
                }

                // Five newest posts in the author's combined categories.
                String BASE_URL = "https://sn.media.example/wp-json/wp/v2/posts?_fields=title,link,date,categories&status=publish&categories=" + categoriesAmi + "&orderby=date&order=desc&per_page=5";

                ArticleWordpress[] response = restTemplate.exchange(
                        BASE_URL,
                        HttpMethod.GET,
                        null,
                        ArticleWordpress[].class
                ).getBody();

                List<ArticleWordpress> articleWordpresses = Arrays.asList(response);
                // Drops posts recorded for the author earlier.
                articleWordpresses = articleWordpresses.stream().filter(a -> recommandationRepository.findFirstByLienarticleAndAuteuridOrderByDateCreationDesc(a.getLink(), ami.getId()) == null).collect(Collectors.toList());

                if (!articleWordpresses.isEmpty()) {
                    ArticleWordpress articleWordpress = new ArticleWordpress();
                    int i = 0;
                    LocalDateTime latestDate = LocalDateTime.parse(articleWordpresses.get(0).getDate());
                    for (ArticleWordpress articleWordpress1 : articleWordpresses) {

                        LocalDateTime currentDate = LocalDateTime.parse(articleWordpress1.getDate());
                        if (currentDate.isAfter(latestDate)) {
                            latestDate = currentDate;
                            i = articleWordpresses.indexOf(articleWordpress1);
                        }
                    }

                    articleWordpress = articleWordpresses.get(i);

                    String categorieArticle = "";
                    for (Categorie c : categories
                    ) {
                        if (Objects.equals(c.getId(), articleWordpress.getCategories()[0])) {
                            System.out.println(c.getName());
                            categorieArticle = c.getName();
                            break;
                        }
                    }

                    // The same reservation of the next free parametre.
                    Recommandation recommandation = recommandationRepository.findByParametre(param);

                    if (recommandation != null) {
                        Recommandation derniereRecommandation = recommandationRepository.findFirstByOrderByIdDesc();
                        param = derniereRecommandation.getParametre() + 1;
                    }


                    String lien = articleWordpress.getLink();

                    String titre = articleWordpress.getTitle().getRendered().replace("&rsquo;", "'");
                    titre = titre.replace("&#8230;", "...");
                    titre = titre.replace("&#8217;", "'").replace("&#8211;", "-");

                    String lienRecommandation = "https://lk.media.example/?p=";
                    lienRecommandation = lienRecommandation + lien.split("media.example/")[1];
                    lienRecommandation = lienRecommandation + param;


                    recommandation = new Recommandation();
                    recommandation.setParametre(param);
                    recommandation.setCategoriearticle(categorieArticle);
                    recommandation.setLienrecommandation(lienRecommandation);
                    recommandation.setAuteurid(ami.getId());
                    recommandation.setEstenvoyer(false);
                    recommandation.setEstcliquer(false);
                    recommandation.setLienarticle(lien);
                    recommandation.setTitrearticle(titre);
                    recommandation.setNomami(ami.getFirst_name());

                    // Same channel rules as elsewhere.
                    if (ami.getCreerpar().equals("email") && ami.getTelephone() != null && !ami.getTelephone().equals("")) {
                        if (ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) {

                            recommandation.setCompte(ami.getEmail());
                            if (ami.getMessagesEmail()) {
                                recommandation.setEstenvoyerpar("email");
                            }
                        }
                        else {
                            if(ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                                recommandation.setCompte(ami.getNumwhatsapp());
                                if (ami.getMessagesWhatsapp()) {
                                    recommandation.setEstenvoyerpar("WhatsApp");
                                }
                            }
                        }

                    } else if  (ami.getCreerpar().equals("téléphone")) {

                        if (ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                            recommandation.setCompte(ami.getNumwhatsapp());
                            if (ami.getMessagesWhatsapp()) {
                                recommandation.setEstenvoyerpar("WhatsApp");
                            }
                        }
                        else if((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && ami.getEmail() != null && !ami.getEmail().equals("") && !ami.getEmail().endsWith("@media.example")){

                            recommandation.setCompte(ami.getEmail());
                            if (ami.getMessagesEmail()) {
                                recommandation.setEstenvoyerpar("email");
                            }
                        }
                        else if((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("") ) && (ami.getEmail() == null || ami.getEmail().equals("") || ami.getEmail().endsWith("@media.example"))) {

                            recommandation.setCompte(ami.getUsername());
                        }


                    }
                    // Rank 5 for the send jobs.
                    recommandation.setNumrecommandation(5L);



                    recommandationRepository.save(recommandation);
                    param++;

                }
            }
        }
    }

    /**
     * Catch-up for rank 5, for authors with no recommendation since 16:45 today.
     */
    @Transactional
    public void RelancerSelectionnerCinquiemeEnvoi() {

        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();

        if (!amis.isEmpty()) {

            List<Long>idsAmis = new ArrayList<>();
            for (Auteur a:amis
            ) {
                idsAmis.add(a.getId());

            }

            if (!idsAmis.isEmpty()) {


                LocalDateTime localDateTime = LocalDateTime.now();
                // The window starts at 16:45, just before the rank-5 selection.
                Date debut = Date.from(localDateTime.withHour(16).withMinute(45).withSecond(0).atZone(ZoneId.of("GMT")).toInstant());
                Date fin = Date.from(localDateTime.atZone(ZoneId.of("GMT")).toInstant());

                List<Long> amisIdsRecom = recommandationRepository.findAmisIdsByDateBetween(debut, fin);

                idsAmis = idsAmis.stream().filter(a -> !amisIdsRecom.contains(a)).collect(Collectors.toList());
                if (!idsAmis.isEmpty()) {

                    List<Auteur> amisNonRecom = auteurRepository.findAllById(idsAmis);
                    if (!amisNonRecom.isEmpty()) {

                        reSelectionnerCinquiemeenvoi(amisNonRecom);
                    }

                }

            }
        }
    }

    /**
     * Second rank-5 catch-up within the caller's transaction.
     */
    @Transactional
    public void RelancerEncoreSelectionnerCinquiemeEnvoi() {

        RelancerSelectionnerCinquiemeEnvoi();
    }

    /**
     * Rank-5 catch-up that records failures under the fifth-selection label.
     */
    @Transactional
    public void RelancerEncre2SelectionnerCinquiemeEnvoi() {
        try {
            RelancerSelectionnerCinquiemeEnvoi();
        } catch (Exception e) {
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron de la 5ème sélection de recommandation", e.getMessage());
        }

    }

    /**
     * Recomputes point totals from click data already stored. For each author with interests,
     * totalPointsCumules is replaced by the sum over the author's clicked records not flagged as
     * fraud: 2 per
     * 'interface' click, 3 otherwise. Each of the author's PointsAmi months gets
     * nbPointsArticlesLus set to 2 times the clicks dated in that month. Nothing is saved
     * explicitly; the changes reach the database when this transaction flushes its managed
     * entities at commit.
     */
    @Transactional
    public void MettreAjoursPoints() {

        List<Auteur> amis = auteurRepository.findAmisWithCentreInterets();

        if (!amis.isEmpty()) {

            List<Recommandation> recommandationList = recommandationRepository.findByEstcliquer(true);
            List<PointsAmi> pointsAmiList = pointsAmiRepository.findAll();

            // Both lists must be non-empty. With no PointsAmi row at all, the totals are not
            // recomputed either.
            if (!recommandationList.isEmpty() && !pointsAmiList.isEmpty()) {

                for (Auteur ami : amis) {

                    // Each author's clicked records are filtered from the full list in memory, so
                    // the cost grows with authors times clicked records.
                    // Clicks flagged as fraud earn no points, as in UpdateRecommandationStatus.
                    List<Recommandation> recommandations = recommandationList.stream().filter(r -> r.getAuteurid().equals(ami.getId()) && !Boolean.TRUE.equals(r.getFraude())).collect(Collectors.toList());

                    if (!recommandations.isEmpty()) {
                        Long pointsCumules = 0L;
                        for (Recommandation recommandation:recommandations){
                            // Example: three clicks marked 'interface' and one other give 2+2+2+3
                            // = 9. estcliquerpar must not be null here.
                            if (recommandation.getEstcliquerpar().equals("interface")) {
                                pointsCumules = pointsCumules + 2;
                            }
                            else {
                                pointsCumules = pointsCumules + 3;

                            }
                        }

                        // Replaces the stored total rather than adding to it. Authors with no
                        // clicked record keep their previous total.
                        ami.setTotalPointsCumules(pointsCumules);
                    }

                    List<PointsAmi> pointsAmis = pointsAmiList.stream().filter(p -> p.getAmiId().equals(ami.getId())).collect(Collectors.toList());
                    if (!pointsAmis.isEmpty()) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy", new Locale("fr"));

                        for (PointsAmi pointsAmi:pointsAmis){

                            Long totalpointsdumois = 0L;
                            // The month match compares the click date, formatted as French month
                            // name and year, with the stored mois text, so mois must use the same
                            // format and dateClick must not be null. Every click counts as 2 here,
                            // unlike the total above, where non-interface clicks count 3.
                            int sizeRecomCliquerduMois = recommandations.stream().filter(r -> dateFormat.format(r.getDateClick()).equals(pointsAmi.getMois())).collect(Collectors.toList()).size();
                            totalpointsdumois = 2L*sizeRecomCliquerduMois;

                            pointsAmi.setNbPointsArticlesLus(totalpointsdumois);

                        }

                    }
                }
            }
        }
    }

    /**
     * Returns one page of 20 records for an author, unclicked first (false sorts before true) and
     * then newest created first. The page is wrapped with the author's next-click date and the
     * page count. pageNumber is zero-based, as in PageRequest. An empty page, including any page
     * past the last, returns null instead of a response.
     */
    public ResponseEntity<RecommandationAmiDTO> getAllRecommandationsByAmiId(Long id,int pageNumber) throws JsonProcessingException{

        Pageable pageRequest = PageRequest.of(pageNumber, 20);
        System.out.println(pageRequest);
        Page<Recommandation> page = recommandationRepository.findAllByAuteuridOrderByEstcliquerAscDateCreationDesc(id, pageRequest);
        System.out.println(page);

        List<Recommandation> recommandations = page.getContent();
        System.out.println("nombre total de page : "+page.getTotalPages());
        if (!recommandations.isEmpty()) {

            List<RecommandationAuteurDTO> recommandationAuteurDTOS = recommandationMapper.RecommandationsToRecommandateurAuteurDTO(recommandations);

            RecommandationAmiDTO recommandationAmiDTO = new RecommandationAmiDTO();

            recommandationAmiDTO.setRecommandations(recommandationAuteurDTOS);
            // findById(...).get() throws NoSuchElementException when the author id does not exist,
            // even though records were found for it.
            recommandationAmiDTO.setDateavantprochainclic(auteurRepository.findById(id).get().getDateavantprochainclic());
            recommandationAmiDTO.setTotalPages(page.getTotalPages());

            ObjectMapper mapper = new ObjectMapper();

            // Content-Length is set from a separate serialisation with a default ObjectMapper,
            // encoded in UTF-8 as Spring's converter writes the body. It matches the real body only
            // while that converter writes the same bytes, so any change to DTO serialisation
            // settings must keep both outputs identical.
            String jsonString = mapper.writeValueAsString(recommandationAmiDTO);
            long contentLength = jsonString.getBytes(StandardCharsets.UTF_8).length;

            HttpHeaders headers = new HttpHeaders();

            headers.setContentLength(contentLength);


            return ResponseEntity.ok()
                    .headers(headers)
                    .body(recommandationAmiDTO);

        }

        return null;
    }

    /**
     * Same paging, ordering and response shape, limited to records whose title contains recherche,
     * ignoring case. No match returns null.
     */
    public ResponseEntity<RecommandationAmiDTO> rechercherRecommandationsByAmiId(Long id,int pageNumber,String recherche) throws JsonProcessingException{

        Pageable pageRequest = PageRequest.of(pageNumber, 20);
        System.out.println(pageRequest);
        // An empty recherche matches every title, so the result equals
        // getAllRecommandationsByAmiId.
        Page<Recommandation> page = recommandationRepository.findByAuteuridAndTitrearticleContainingIgnoreCaseOrderByEstcliquerAscDateCreationDesc(id,recherche,pageRequest);
        System.out.println(page);

        List<Recommandation> recommandations = page.getContent();
        System.out.println("nombre total de page : "+page.getTotalPages());
        if (!recommandations.isEmpty()) {

            List<RecommandationAuteurDTO> recommandationAuteurDTOS = recommandationMapper.RecommandationsToRecommandateurAuteurDTO(recommandations);

            RecommandationAmiDTO recommandationAmiDTO = new RecommandationAmiDTO();

            recommandationAmiDTO.setRecommandations(recommandationAuteurDTOS);
            recommandationAmiDTO.setDateavantprochainclic(auteurRepository.findById(id).get().getDateavantprochainclic());
            recommandationAmiDTO.setTotalPages(page.getTotalPages());

            ObjectMapper mapper = new ObjectMapper();

            String jsonString = mapper.writeValueAsString(recommandationAmiDTO);
            long contentLength = jsonString.getBytes(StandardCharsets.UTF_8).length;

            HttpHeaders headers = new HttpHeaders();

            headers.setContentLength(contentLength);


            return ResponseEntity.ok()
                    .headers(headers)
                    .body(recommandationAmiDTO);

        }

        return null;
    }


    /**
     * Same response built only from records with the given estcliquer value. Since estcliquer is
     * then constant, only dateCreation orders the page.
     */
    public ResponseEntity<RecommandationAmiDTO> getRecommandationsByAmiIdandEstcliquer(Long id,int pageNumber,Boolean estcliquer) throws JsonProcessingException{

        Pageable pageRequest = PageRequest.of(pageNumber, 20);
        System.out.println(pageRequest);
        Page<Recommandation> page = recommandationRepository.findByAuteuridAndEstcliquerOrderByEstcliquerAscDateCreationDesc(id,estcliquer,pageRequest);
        System.out.println(page);

        List<Recommandation> recommandations = page.getContent();
        System.out.println("nombre total de pages : "+page.getTotalPages());
        if (!recommandations.isEmpty()) {

            List<RecommandationAuteurDTO> recommandationAuteurDTOS = recommandationMapper.RecommandationsToRecommandateurAuteurDTO(recommandations);

            RecommandationAmiDTO recommandationAmiDTO = new RecommandationAmiDTO();

            recommandationAmiDTO.setRecommandations(recommandationAuteurDTOS);
            recommandationAmiDTO.setDateavantprochainclic(auteurRepository.findById(id).get().getDateavantprochainclic());
            recommandationAmiDTO.setTotalPages(page.getTotalPages());

            ObjectMapper mapper = new ObjectMapper();

            String jsonString = mapper.writeValueAsString(recommandationAmiDTO);
            long contentLength = jsonString.getBytes(StandardCharsets.UTF_8).length;

            HttpHeaders headers = new HttpHeaders();

            headers.setContentLength(contentLength);


            return ResponseEntity.ok()
                    .headers(headers)
                    .body(recommandationAmiDTO);

        }

        return null;
    }
    /**
     * Stores a record supplied by the caller after reserving a parametre with the shared param
     * counter. compte and auteurid are overwritten with fixed values. The tracking link is built
     * from a local base address, the article path after the site host, and the parametre.
     * getLienarticle must contain the host text, or the split index throws.
     */
    @Transactional
    public Recommandation AddRecommandation(Recommandation recommandation){

        Recommandation recommandationMemeParametre = recommandationRepository.findByParametre(param);
        if (recommandationMemeParametre != null) {
            Recommandation derniereRecommandation = recommandationRepository.findFirstByOrderByIdDesc();
            param = derniereRecommandation.getParametre()+1;
        }

        recommandation.setParametre(param);
        recommandation.setEstcliquer(false);
        recommandation.setCompte("utilisateur@exemple.example");
        recommandation.setAuteurid(11L);


        String lienrecommandation = "http://localhost:4300/";
        lienrecommandation = lienrecommandation + recommandation.getLienarticle().split("media.example/")[1];

        lienrecommandation = lienrecommandation +recommandation.getParametre();


        recommandation.setLienrecommandation(lienrecommandation);
        Recommandation recommandationEnregistree = recommandationRepository.save(recommandation);

        // The counter advances after the save so the next record gets a new number.
        param++;

        return recommandationEnregistree;
    }

    /**
     * Marks the record with this parametre as clicked. It returns 'lu' whenever the record exists,
     * whether or not it was already clicked, and 'non lu' when no record has that parametre. The
     * save runs only on the first change, which also records the click date.
     */
    @Transactional
    public String UpdateStatusRecommandation(Long parametre){
        Recommandation recommandation = recommandationRepository.findByParametre(parametre);

        if (recommandation != null) {
            if (!recommandation.getEstcliquer()) {
                recommandation.setEstcliquer(true);
                recommandation.setDateClick(new Date());
                recommandationRepository.save(recommandation);

            }
            return "lu";
        }
        return "non lu";
    }
    /**
     * Stores raw click reports for UpdateRecommandationStatus to process later. Exact duplicate
     * DTOs are dropped, then any DTO whose link is already in the click table is skipped; the rest
     * become rows with esttraiter false and fraude null. On any exception the batch is not saved,
     * the message is recorded through bugsCronService, and the exception is thrown on, so the
     * caller gets an error and not the success string.
     */
    @Transactional
    public String SaveClicRecommandation( List<RecommandationDTO> recommandationDTOList){


        try {
            if (!recommandationDTOList.isEmpty()) {
                // Créer un ensemble LinkedHashSet pour stocker les objets RecommandationDTO sans doublons
                LinkedHashSet<RecommandationDTO> recommandationDTOSansDoublons = new LinkedHashSet<>(recommandationDTOList);
                // The LinkedHashSet relies on RecommandationDTO equality and keeps first-seen
                // order. Two reports of the same link with different dates are both kept here.
                recommandationDTOList = new ArrayList<>(recommandationDTOSansDoublons);

                // Loads the whole click table to compare links in memory. The batch is checked
                // only against stored rows, not against itself, so two surviving DTOs with the
                // same link both become rows.
                List<ClicRecommandation> clicRecommandationListAcomparer = clicRecommandationRepository.findAll();

                // Click dates arrive as text in dd/MM/yyyy HH:mm:ss and are parsed in the JVM
                // default zone. A malformed date throws ParseException and ends the whole batch.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                List<ClicRecommandation> clicRecommandations = new ArrayList<>();

                if (!clicRecommandationListAcomparer.isEmpty()) {
                    for (RecommandationDTO r : recommandationDTOList) {
                        if (clicRecommandationListAcomparer.stream().noneMatch(c -> c.getLienrecommandation().equals(r.getLienrecommandation()))) {

                            ClicRecommandation clicRecommandation = new ClicRecommandation();
                            clicRecommandation.setLienrecommandation(r.getLienrecommandation());
                            clicRecommandation.setParametre(r.getParametre());
                            clicRecommandation.setDateClick(sdf.parse(r.getDateClick()));
                            clicRecommandation.setEsttraiter(false);
                            // fraude stays null until the status job judges the click; that job
                            // turns null into false when it processes the click.
                            clicRecommandation.setFraude(null);

                            clicRecommandations.add(clicRecommandation);
                        }
                    }
                } else {
                    // With an empty click table, every deduplicated DTO becomes a row without a
                    // link check.
                    for (RecommandationDTO r : recommandationDTOList) {
                        ClicRecommandation clicRecommandation = new ClicRecommandation();
                        clicRecommandation.setLienrecommandation(r.getLienrecommandation());
                        clicRecommandation.setParametre(r.getParametre());
                        clicRecommandation.setDateClick(sdf.parse(r.getDateClick()));
                        clicRecommandation.setEsttraiter(false);
                        clicRecommandation.setFraude(null);

                        clicRecommandations.add(clicRecommandation);
                    }
                }

                clicRecommandationRepository.saveAll(clicRecommandations);
            }
        }catch (Exception e) {
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron de stockage des clics de recommandation",e.getMessage());
            throw new IllegalStateException("Clics non enregistrés : " + e.getMessage(), e);

        }




        return "OK clics saved successfully";

    }

    /**
     * Runs hourly at minute 0 GMT. It matches unprocessed clicks to unclicked records, flags fast
     * bursts of clicks per author as fraud, and marks each matched click's record as clicked. When
     * a click is not fraudulent, it awards 2 points to the author's total and to the current
     * month's PointsAmi row. Every fraud flag computed is saved, but only a click that matched a
     * record in the final loop gets esttraiter true.
     */
    @Transactional
    @Scheduled(cron = "0 0 * * * *", zone = "GMT")
    public void UpdateRecommandationStatus() {

        try {
            List<ClicRecommandation> clicRecommandations = clicRecommandationRepository.findByEsttraiterOrderByDateClickAsc(false);
            if (!clicRecommandations.isEmpty()) {

                // Only records still unclicked take part. A click whose link belongs to an already
                // clicked record matches no group below and stays unprocessed.
                List<Recommandation> recommandations = recommandationRepository.findByEstcliquer(false);

                if (!recommandations.isEmpty()) {

                    // Distinct author ids in first-seen order. That order decides the order of the
                    // flattened click list built later.
                    LinkedHashSet<Long> recomamiids = new LinkedHashSet<>();
                    for (Recommandation r : recommandations
                    ) {
                        recomamiids.add(r.getAuteurid());
                    }

                    List<List<Recommandation>> recommandationsParAmi = new ArrayList<>();

                    for (Long id : recomamiids
                    ) {
                        // One list of unclicked records per author, in the same order as
                        // recomamiids.
                        recommandationsParAmi.add(recommandations.stream().filter(r1 -> Objects.equals(r1.getAuteurid(), id)).collect(Collectors.toList()));
                    }

                    // Filter clicRecommandations based on lienrecommandation from recommandations
                    List<List<ClicRecommandation>> clicsParAmi = new ArrayList<>();
                    for (List<Recommandation> recommandationList : recommandationsParAmi) {
                        // Clicks are assigned to an author through the tracking link. A click
                        // matching no unclicked record is left out of every group.
                        clicsParAmi.add(clicRecommandations.stream()
                                .filter(c1 -> recommandationList.stream().anyMatch(r1 -> r1.getLienrecommandation().equals(c1.getLienrecommandation())))
                                .collect(Collectors.toList()));
                    }

                    // Sort each sublist in ascending order based on DateClick
                    for (List<ClicRecommandation> clicRecommandationList : clicsParAmi) {
                        // Each group is sorted by click time so the sliding window below compares
                        // consecutive clicks in time order.
                        Collections.sort(clicRecommandationList, Comparator.comparing(ClicRecommandation::getDateClick));
                    }

                    // Parcourir par groupe de trois clics et vérifier la condition
                    for (List<ClicRecommandation> clicRecommandationList : clicsParAmi) {
                        if (clicRecommandationList.size() >= 3) {
                            for (int i = 0; i < clicRecommandationList.size(); i++) {
                                if (i + 2 < clicRecommandationList.size()) {
                                    ClicRecommandation clic1 = clicRecommandationList.get(i);
                                    ClicRecommandation clic3 = clicRecommandationList.get(i + 2);

                                    long time1 = clic1.getDateClick().getTime();
                                    long time3 = clic3.getDateClick().getTime();

                                    // Sliding window over three consecutive clicks: if the third
                                    // comes less than two whole minutes after the first, all three
                                    // are flagged. The division truncates, so 119 s gives 1 and
                                    // flags them, while 120 s gives 2 and does not. Windows
                                    // overlap, so four clicks within 90 s flag all four.
                                    long diffInMinutes = ((time3 - time1) / (60 * 1000));

                                    // If the difference is less than 2 minutes, update FRAUDE field for the three clics
                                    if (diffInMinutes < 2) {
                                        clicRecommandationList.get(i).setFraude(true);
                                        clicRecommandationList.get(i + 1).setFraude(true);
                                        clicRecommandationList.get(i + 2).setFraude(true);

                                    }
                                }
                            }
                        }
                    }
                    // The flattened list is grouped by author and not globally ordered. Its head
                    // is the earliest click of the first author in recomamiids.
                    List<ClicRecommandation> clicRecommandationListFinal = new ArrayList<>();
                    for (List<ClicRecommandation> clicRecommandationList : clicsParAmi
                    ) {
                        clicRecommandationListFinal.addAll(clicRecommandationList);
                    }

                    for (Recommandation r
                            : recommandations) {

                        // chaque clic de la liste est comparé à chaque recommandation
                        Iterator<ClicRecommandation> iterator = clicRecommandationListFinal.iterator();
                        // Each record is compared with every pending click; the first click with
                        // its link updates it, and the loop stops there.
                        while (iterator.hasNext()) {
                            ClicRecommandation c = iterator.next();
                            if (r.getLienrecommandation().equals(c.getLienrecommandation())) {

                                // A click never caught in a burst still has fraude null; it
                                // becomes false here so the record gets a definite value.
                                if (c.getFraude() == null) {
                                    c.setFraude(false);
                                }
                                r.setEstcliquer(true);
                                r.setDateClick(c.getDateClick());
                                r.setFraude(c.getFraude());
                                // alertefraudeenvoyer false lets
                                // EnvoyerAlerteFraudeClicRecommandations select the fraudulent
                                // clicked records for an alert.
                                r.setAlertefraudeenvoyer(false);

                                if (!r.getFraude()) {

                                    // findById(...).get() throws if the author row is gone. The
                                    // outer catch then records the failure, and the saveAll calls
                                    // below are skipped.
                                    Auteur ami = auteurRepository.findById(r.getAuteurid()).get();

                                    System.out.println(ami.toString());

                                    LocalDateTime now = LocalDateTime.now(ZoneId.of("GMT"));
                                    Date currentdate = Date.from(now.atZone(ZoneId.of("GMT")).toInstant());
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy", new Locale("fr"));
                                    // The month key is the current time as French month name and
                                    // year, the same format MettreAjoursPoints compares against.
                                    // SimpleDateFormat formats in the JVM default zone, so around
                                    // month ends the key follows that zone.
                                    String mois = dateFormat.format(currentdate);
                                    PointsAmi pointsAmi = pointsAmiRepository.findByMoisAndAmiId(mois, r.getAuteurid());

                                    System.out.println("début affectation points");

                                    if (pointsAmi == null) {


                                        // First point of the month: a new row starting at 1
                                        // article and 2 points, with the recommendation and
                                        // mission counters at zero.
                                        PointsAmi p = new PointsAmi();
                                        p.setAmiId(r.getAuteurid());
                                        p.setMois(mois);
                                        p.setNbArticlesLus(1L);
                                        p.setNbPointsArticlesLus(2L);
                                        p.setNbPointsMois(2L);
                                        p.setNbRecommandations(0L);
                                        p.setNbPointsRecommandations(0L);
                                        p.setNbMissions(0L);
                                        p.setNbPointsMissions(0L);

                                        ami.setTotalPointsCumules(ami.getTotalPointsCumules() + 2L);
                                        pointsAmiRepository.save(p);


                                    } else {

                                        // Existing month row: 2 more points for the month and for
                                        // articles read, and one more article. The author's total
                                        // gains 2 in either branch.
                                        pointsAmi.setNbPointsMois(pointsAmi.getNbPointsMois() + 2L);
                                        pointsAmi.setNbPointsArticlesLus(pointsAmi.getNbPointsArticlesLus() + 2L);
                                        pointsAmi.setNbArticlesLus(pointsAmi.getNbArticlesLus() + 1L);

                                        ami.setTotalPointsCumules(ami.getTotalPointsCumules() + 2L);
                                        pointsAmiRepository.save(pointsAmi);

                                    }
                                    System.out.println("fin affectation points & save ami");
                                    auteurRepository.save(ami);
                                }
                                // esttraiter is set only for a click that matched a record,
                                // fraudulent or not; this is what keeps the click out of the next
                                // run's query.
                                c.setEsttraiter(true);
                                break;
                            }
                        }
                    }
                    // Saving the flattened list persists the fraud flags on every grouped click,
                    // including ones not processed in this run.
                    clicRecommandationRepository.saveAll(clicRecommandationListFinal);
                    recommandationRepository.saveAll(recommandations);

                }
            }
        }catch (Exception e) {
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron de MAJ des points pour les clics de recommandation",e.getMessage());

        }

    }

    /**
     * Runs the same job five minutes after the hour, for the clicks reported since the last run.
     */
    @Transactional
    @Scheduled(cron = "0 5 * * * *", zone = "GMT")
    public void UpdateAgainRecommandationStatus() {

        UpdateRecommandationStatus();
    }

    @Transactional
    @Scheduled(cron = "0 10 * * * *", zone = "GMT")
    public void UpdateAgain2RecommandationStatus() {

        UpdateRecommandationStatus();
    }


    @Transactional
    public void mettreAjourDatesalertesfraudes() {

    }

    /**
     * Collects authors who have clicked records flagged as fraud with no alert sent yet. It sorts
     * their contacts into email, WhatsApp and SMS lists of (contact, first name) pairs and hands
     * each non-empty list to the matching service. Then it sets alertefraudeenvoyer on the
     * selected records, so a repeat call sends nothing new for them.
     */
    @Transactional
    public void EnvoyerAlerteFraudeClicRecommandations() {

        List<Recommandation> recommandationsAlerteaenvoyer = recommandationRepository.findByAlertefraudeenvoyerAndEstcliquerAndFraude(false,true,true);

        if (!recommandationsAlerteaenvoyer.isEmpty()) {
            // The LinkedHashSet keeps each author once, even with several flagged records, so each
            // author appears at most once in each list.
            LinkedHashSet<Long> idsamis = new LinkedHashSet<>();
            for (Recommandation r:recommandationsAlerteaenvoyer
                 ) {
                idsamis.add(r.getAuteurid());

            }

            List<Auteur> amisalerte = auteurRepository.findByIdIn(new ArrayList<>(idsamis));

            if (!amisalerte.isEmpty()) {
                List<Pair<String,String>> numeros = new ArrayList<>();
                List<Pair<String,String>> emails = new ArrayList<>();

                List<Pair<String,String>> numwhatsapps = new ArrayList<>();

                for (Auteur ami: amisalerte) {
                    // Email-created accounts get the username as the address; phone-created
                    // accounts are included only with an email that is present and not in the
                    // site's own domain. Both cases require messagesEmail.
                    if (ami.getMessagesEmail() && ami.getCreerpar().equals("email")){
                        emails.add(Pair.of(ami.getUsername(),ami.getFirst_name()));

                    }
                    else{

                        if (ami.getMessagesEmail() && ami.getCreerpar().equals("téléphone") && ami.getEmail() != null && !Objects.equals(ami.getEmail(), "") && !ami.getEmail().endsWith("@media.example")) {

                            emails.add(Pair.of(ami.getEmail(),ami.getFirst_name()));
                        }
                    }

                    // The WhatsApp choice is independent of the email choice, so an author can
                    // appear in both lists.
                    if (ami.getMessagesWhatsapp() && ami.getNumwhatsapp() != null && !Objects.equals(ami.getNumwhatsapp(), "")) {
                        numwhatsapps.add(Pair.of(ami.getNumwhatsapp(),ami.getFirst_name()));
                    }

                    // Phone-created accounts always go to the SMS list, even with a null
                    // telephone. Email-created ones are added only when pays is 'Sénégal' and the
                    // number starts with 221.
                    if (ami.getCreerpar().equals("téléphone")) {
                        numeros.add(Pair.of(ami.getTelephone(),ami.getFirst_name()));

                    }
                    else {
                        if (ami.getCreerpar().equals("email") && ami.getPays().equals("Sénégal") && ami.getTelephone()!= null && !Objects.equals(ami.getTelephone(), "") && (ami.getTelephone().startsWith("221"))){
                            numeros.add(Pair.of(ami.getTelephone(),ami.getFirst_name()));

                        }
                    }
                }

                // Each service receives its whole list in one call, and a failure in one call
                // stops the channels after it.
                if (!numwhatsapps.isEmpty()) {
                    whatsappService.envoyerAlertesfraudesclicrecommandations(numwhatsapps);

                }

                if (!numeros.isEmpty()) {
                    smsService.Envoyeralertesfraudesclicrecommandations(numeros);

                }

                if (!emails.isEmpty()) {

                    mailService.envoyerAlertesClics(emails);
                }

                for (Recommandation r : recommandationsAlerteaenvoyer) {
                    r.setAlertefraudeenvoyer(true);
                }
                recommandationRepository.saveAll(recommandationsAlerteaenvoyer);
            }
        }
    }

    /**
     * Sets the author's next-click date to now plus 1 minute 59 seconds in GMT, so 10:00:00
     * becomes 10:01:59, and returns the saved author. The paged listing methods return this date
     * to the client. An unknown id throws NoSuchElementException.
     */
    @Transactional
    public Auteur Add2MinutesTodateavantprochainclic(Long amiID){
        LocalDateTime dateavantprochainclic=LocalDateTime.now(ZoneId.of("GMT")).plusMinutes(1).plusSeconds(59);
        Auteur ami  = auteurRepository.findById(amiID).get();
        ami.setDateavantprochainclic( Date.from(dateavantprochainclic.atZone(ZoneId.of("GMT")).toInstant()));

        return auteurRepository.save(ami);
    }


}
