/*
 * Runs a day of scheduled jobs on GMT cron times that copy newly published WordPress posts into a
 * local article table, turn them into per-reader Recommandation rows and send those rows by
 * WhatsApp or by HTML email. Each of slots 1 to 5 follows the same order: three refreshes through
 * getArticlesPubliesdepuishier17heures or getArticlesPubliesdernieres5heures, one selection that
 * stamps numrecommandation 1 to 5, four senders that load the unsent rows of that number, and
 * three re-selection passes for readers still without a row. The evening weather slot does the
 * same with slot number 6 and category 'Météo'. Selection and sending share only the database and
 * the mutable param counter, which every selector reads for the link suffix and advances after
 * each saved row. The last sender and the last re-selection of each slot catch every exception and
 * record it through bugsCronService; the other jobs have no such outer catch.
 */
package com.lanravio.webapi.services;

import com.lanravio.webapi.LesDTOs.MediaWP;
import com.lanravio.webapi.dto.ArticleWordpress;
import com.lanravio.webapi.entities.ArticlePublierWordpress;
import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.Recommandation;
import com.lanravio.webapi.mapstruct.CategorieMapper;
import com.lanravio.webapi.mapstruct.RecommandationMapper;
import com.lanravio.webapi.repositories.ArticlePublierWordpressRepository;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.CategorieRepository;
import com.lanravio.webapi.repositories.RecommandationRepository;

import java.io.FileOutputStream;
import java.io.IOException;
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
import java.util.HashSet;
import java.util.List;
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.HtmlUtils;

@Service
public class CronRecommandationJourService {
    /**
     * Counter appended to each recommendation link and stored as its parametre. It starts from
     * configuration and lives on this bean, so every selector shares it across runs. Before each
     * use, a selector checks whether some row already holds the current value and, if one does,
     * jumps to one past the parametre of the row with the highest id.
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
    private RestTemplate restTemplate;

    /**
     * Receives a fixed job label and the exception message from the outer catch blocks of the
     * final retry jobs.
     */
    @Autowired
    private BugsCronService bugsCronService;

    @Autowired
    private CategorieMapper categorieMapper;

    @Autowired
    private ArticlePublierWordpressRepository articlePublierWordpressRepository;

    /**
     * Builds and sends the multipart HTML emails in EnvoyerRecommandations.
     */
    @Autowired
    private JavaMailSender mailSender;

    @Autowired
    private CategorieRepository categorieRepository;



    private final String ImagesArticlespubliesPath="/home/appuser/media.example/ImagesArticlespublies";


    /**
     * Builds the plain-text WhatsApp body from the row's slot number: a slot-specific greeting and
     * sentence, then the article title wrapped in asterisks, which WhatsApp shows as bold, then
     * the tracked link on its own line. Slot 1 opens with 'Bonjour', slot 2 with 'Rebonjour',
     * slots 3 to 6 with the bare first name. A number outside 1 to 6 matches no branch and yields
     * an empty string; a null number throws on the first equals.
     */
    public String getMessageRecommandationWhatsapp(Recommandation recommandation) {
        // Stays empty unless one branch below matches, so an unknown slot number produces an empty
        // message body.
        String message = "";
        if (recommandation.getNumrecommandation().equals(1L)) {
            message = "Bonjour " + recommandation.getNomami() + "\n\n";
            message = message + "Voici la 1ère recommandation de la journée, en cliquant sur le lien tu augmenteras tes revenus.\n\n";
            message = message + "*" + recommandation.getTitrearticle() + "*" + "\n";
            message = message + recommandation.getLienrecommandation();
        } else if (recommandation.getNumrecommandation().equals(2L)) {
            message = "Rebonjour " + recommandation.getNomami() + "\n\n";
            message = message + "2ème recommandation du jour, clique sur le lien ci-dessous et gagne des points qui augmenteront tes revenus.\n\n";
            message = message + "*" + recommandation.getTitrearticle() + "*" + "\n";
            message = message + recommandation.getLienrecommandation();
        } else if (recommandation.getNumrecommandation().equals(3L)) {
            message = recommandation.getNomami() + "\n\n";
            message = message + "Le lien ci-dessous est la 3ème recommandation liée à tes centres d'intérêts, clique et augmente tes revenus.\n\n";
            message = message + "*" + recommandation.getTitrearticle() + "*" + "\n";
            message = message + recommandation.getLienrecommandation();
        } else if (recommandation.getNumrecommandation().equals(4L)) {
            message = recommandation.getNomami() + "\n\n";
            message = message + "Notre IA a sélectionné pour toi la 4ème recommandation, en cliquant tu augmenteras tes revenus.\n\n";
            message = message + "*" + recommandation.getTitrearticle() + "*" + "\n";
            message = message + recommandation.getLienrecommandation();
        } else if (recommandation.getNumrecommandation().equals(5L)) {
            message = recommandation.getNomami() + "\n\n";
            message = message + "Ci-dessous la 5ème recommandation de la journée, clique et augmente tes revenus.\n\n";
            message = message + "*" + recommandation.getTitrearticle() + "*" + "\n";
            message = message + recommandation.getLienrecommandation();
        } else if (recommandation.getNumrecommandation().equals(6L)) {
            message = recommandation.getNomami() + "\n\n";
            // Slot 6 is the number the weather selector stamps, hence the end-of-evening wording.
            message = message + "En cette fin de soirée, voici la dernière recommandation, clique et augmente tes revenus.\n\n";
            message = message + "*" + recommandation.getTitrearticle() + "*" + "\n";
            message = message + recommandation.getLienrecommandation();
        }

        return message;
    }



    /**
     * Builds the HTML email body: an escaped greeting paragraph, one slot-specific paragraph for
     * numbers 1 to 6, and a last paragraph holding the title as a link. Unlike the WhatsApp text,
     * an unknown slot number still yields greeting plus link, and a null link, title or name
     * becomes an empty string instead of the text 'null'.
     */
    public String getMessageRecommandationEmail(Recommandation recommandation) {
        // Escaping the link also turns any single quote into an entity, which keeps it from
        // closing the single-quoted href attribute built at the end.
        String lien = recommandation.getLienrecommandation() == null ? "" : HtmlUtils.htmlEscape(recommandation.getLienrecommandation());
        // The title is unescaped first, then escaped, so already-encoded entities are not encoded
        // twice. Example: "Paris &amp; Dakar" becomes "Paris & Dakar", then "Paris &amp; Dakar"
        // again, not "&amp;amp;".
        String titre = recommandation.getTitrearticle() == null ? "" : HtmlUtils.htmlEscape(HtmlUtils.htmlUnescape(recommandation.getTitrearticle()));
        // The first name is reader data placed straight into HTML, so it is escaped like the link
        // and title.
        String nomami = recommandation.getNomami() == null ? "" : HtmlUtils.htmlEscape(recommandation.getNomami());
        String message = "<p>Bonjour " + nomami + ", <br></p>";
        // A null slot number throws here, after all the escaping above has run.
        if (recommandation.getNumrecommandation().equals(1L)) {
            message = message + "<p>Voici la 1ère recommandation de la journée, en cliquant sur le lien tu augmenteras tes revenus.</p>";
        } else if (recommandation.getNumrecommandation().equals(2L)) {
            message = message + "<p>2ème recommandation du jour, clique sur le lien ci-dessous et gagne des points qui augmenteront tes revenus.</p>";
        } else if (recommandation.getNumrecommandation().equals(3L)) {
            message = message + "<p>Le lien ci-dessous est la 3ème recommandation liée à tes centres d'intérêts, clique et augmente tes revenus.</p>";
        } else if (recommandation.getNumrecommandation().equals(4L)) {
            message = message + "<p>Notre IA a sélectionné pour toi la 4ème recommandation, en cliquant tu augmenteras tes revenus.</p>";
        } else if (recommandation.getNumrecommandation().equals(5L)) {
            message = message + "<p>Ci-dessous la 5ème recommandation de la journée, clique et augmente tes revenus.</p>";
        } else if (recommandation.getNumrecommandation().equals(6L)) {
            message = message + "<p>En cette fin de soirée, voici la dernière recommandation, clique et augmente tes revenus.</p>";
        }

        // The anchor text is the escaped title and its destination the escaped tracked link; an
        // empty link gives an anchor with an empty href.
        message += "<p><a href='"+lien+"' >" + titre + "</a></p>";
        return message;
    }


    /**
     * Sends each row through the channel named in estenvoyerpar and marks it sent, then saves the
     * whole list with one saveAll, including rows that were skipped or not accepted. Rows with a
     * null channel, an unknown channel, or the email channel with a null compte are left untouched
     * and stay unsent for the next run. numRecommandation feeds only the email subject; the
     * message wording comes from each row's own number. An exception from either channel leaves
     * the loop before saveAll is reached.
     */
    public void EnvoyerRecommandations(List<Recommandation> recommandations, int numRecommandation) throws MessagingException, IOException, ParseException {
        if (!recommandations.isEmpty()) {
            // One GMT formatter serves every row and truncates the send time to whole seconds.
            // Example: 06:02:17.450 GMT is printed with seconds only and parsed back to exactly
            // 06:02:17.000 GMT, which becomes dateenvoi.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            for (Recommandation recommandation : recommandations) {
                // Readers routed to no channel at selection time have no estenvoyerpar; they are
                // passed over here without error and remain unsent.
                if (recommandation.getEstenvoyerpar() != null) {
                    // The channel match is exact and case-sensitive, so the selectors must store
                    // the value exactly as 'WhatsApp'.
                    if (recommandation.getEstenvoyerpar().equals("WhatsApp")) {
                        //Envoyer le message WhatsApp
                        OkHttpClient client = new OkHttpClient();
                        String message = getMessageRecommandationWhatsapp(recommandation);

                        // The form carries the account token, the destination as '+' followed by
                        // compte, and the message text; the selectors fill compte from numwhatsapp
                        // for this channel.
                        RequestBody body = new FormBody.Builder()
                                .add("token", "YOUR_ULTRAMSG_TOKEN")
                                .add("to", "+" + recommandation.getCompte())
                                .add("body", message)
                                .build();

                        Request request = new Request.Builder()
                                .url("https://api.ultramsg.com/YOUR_INSTANCE_ID/messages/chat")
                                .post(body)
                                .addHeader("content-type", "application/x-www-form-urlencoded")
                                .build();


                        // Only a success status marks the row as sent; any other leaves it unsent.
                        Response response = client.newCall(request).execute();
                        // Reading the body consumes it; it is printed for the log whether or not
                        // the call succeeded.
                        System.out.println(response.body().string());
                        if (response.isSuccessful()) {
                            System.out.println("recommandation envoyée");
                            //Marquer la recommandation comme envoyée
                            recommandation.setEstenvoyer(true);
                            String gmtDateTime = sdf.format(new Date());
                            Date date = sdf.parse(gmtDateTime);
                            recommandation.setDateenvoi(date);
                        }
                    } else if(recommandation.getEstenvoyerpar().equals("email") && recommandation.getCompte()!=null){
                        MimeMessage message = mailSender.createMimeMessage();
                        // Passing true makes the message multipart, and setText(body, true) below
                        // then sends the body as HTML.
                        MimeMessageHelper helper = new MimeMessageHelper(message, true);

                        // Configurer les propriétés de l'email
                        String subject = recommandation.getNomami()+ ", ouvre ce message recommandation "+ numRecommandation +" du jour";
                        // The subject uses the slot number passed by the caller while the body
                        // uses the row's own numrecommandation; for the weather senders both are
                        // 6.
                        String body=getMessageRecommandationEmail(recommandation);

                        // The display-name overload of setFrom can throw
                        // UnsupportedEncodingException, an IOException, which is one reason the
                        // method declares IOException.
                        helper.setFrom("infos@newsportal.example", "Portail Infos");
                        helper.setTo(recommandation.getCompte());
                        helper.setSubject(subject);
                        helper.setText(body, true);

                        // Envoyer l'email
                        mailSender.send(message);
                        // Unlike the WhatsApp branch, no status is checked: reaching this line
                        // after send returned is what marks the row sent, and a send failure
                        // throws instead.
                        System.out.println("recommandation envoyée");
                        recommandation.setEstenvoyer(true);
                        String gmtDateTime = sdf.format(new Date());
                        Date date = sdf.parse(gmtDateTime);
                        recommandation.setDateenvoi(date);
                    }
                }
            }
          // Writes back every row of the list, sent or not; unsent rows are saved unchanged.
          // Reached only when no send threw.
          recommandationRepository.saveAll(recommandations);
        }
    }



    /**
     * Imports every post published since 10:00:00 GMT yesterday that is not stored yet, with its
     * first category's local name, a 350x196 thumbnail URL and a local copy of that thumbnail,
     * then saves them in one batch. Example: a run at 04:57 GMT asks WordPress for posts after
     * 10:00:00 of the previous day. Only one page of at most 100 posts, newest first, is read. Any
     * exception before saveAll, such as a post without categories, an unknown category id or an
     * unparsable date, leaves the whole batch unsaved.
     */
    public void getArticlesPubliesdepuishier17heures() throws ParseException {
        // Obtenez la date et l'heure actuelles en GMT
        LocalDateTime currentdate = LocalDateTime.now(ZoneId.of("GMT"));
        // Goes back one calendar day and sets the clock to 10:00:00; leftover nanoseconds are
        // dropped by the formatter, whose pattern has no fraction.
        LocalDateTime datehier10heures = currentdate.minusDays(1).withHour(10).withMinute(0).withSecond(0);
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
        String datehier10heuresstring = datehier10heures.format(dateTimeFormatter);
        // The after filter gets the formatted time with no zone suffix; _fields limits each post
        // to the values the mapping below reads.
        String baseUrl = "https://sn.newsportal.example/wp-json/wp/v2/posts?_fields=id,date,status,title,link,categories,featured_media&status=publish&orderby=date&order=desc&after=" + datehier10heuresstring + "&per_page=100";

        ResponseEntity<ArticleWordpress[]> response = restTemplate.exchange(baseUrl, HttpMethod.GET, null, ArticleWordpress[].class);
        // A null response body makes Arrays.asList throw, so an empty result must come back as an
        // empty array.
        List<ArticleWordpress> articleWordpressList = Arrays.asList(response.getBody());
        if (!articleWordpressList.isEmpty()) {
            //vérifier si l'article existe déjà dans la db
            articleWordpressList = articleWordpressList.stream().filter(a -> articlePublierWordpressRepository.existsByIdarticle(a.getId()) == false).collect(Collectors.toList());
            // One existence query per post by WordPress id removes posts already stored, so a
            // rerun inside the same window imports only new posts, and when all are stored nothing
            // is written.
            if (!articleWordpressList.isEmpty()) {
                //Déclaration d'un format pour la date
                SimpleDateFormat wordpressDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                // Both formatters use the JVM default zone, so the WordPress wall-clock text is
                // read in that zone; the second pattern keeps seconds, so the reformat-and-parse
                // round trip stores the same instant.
                SimpleDateFormat desiredDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                List<ArticlePublierWordpress> articlePublierWordpresses = new ArrayList<>();
                for (ArticleWordpress articleWordpress : articleWordpressList) {
                    ArticlePublierWordpress a = new ArticlePublierWordpress();
                    a.setIdarticle(articleWordpress.getId());
                    a.setLink(articleWordpress.getLink());
                    // Decodes only four entities: &rsquo; and &#8217; become an apostrophe,
                    // &#8230; becomes three dots and &#8211; a hyphen. Any other entity stays
                    // encoded in the stored title, which the email builder later unescapes before
                    // escaping.
                    String titre=articleWordpress.getTitle().getRendered().replace("&rsquo;","'");
                    titre=titre.replace("&#8230;","...").replace("&#8211;","-");
                    titre=titre.replace("&#8217;","'");
                    a.setTitle(titre);
                    // The featured media id serves twice: to build the batched media request and
                    // to pair each post with its media entry.
                    a.setImageid(articleWordpress.getFeatured_media());
                    // Analyse de la date d'origine
                    Date date = wordpressDateFormat.parse(articleWordpress.getDate());
                    // Formatage de la date dans le format souhaité
                    String finaldatestring = desiredDateFormat.format(date);
                    // The parsed value becomes the article date that every selector sorts on,
                    // newest first.
                    a.setDate(desiredDateFormat.parse(finaldatestring));
                    //recupérération de la catégorie
                    Long categorieID = articleWordpress.getCategories()[0];
                    // Only the first category id counts, and the stored value is its local name,
                    // which the selectors compare with readers' interests. An empty category array
                    // or an id missing from the local table throws and aborts the whole import.
                    a.setCategorie(categorieRepository.findById(categorieID).get().getName());
                    articlePublierWordpresses.add(a);
                }

                //Récupérer les images des nouveaux articles
                String baseWPimagesUrl = "https://sn.newsportal.example/wp-json/wp/v2/media?_fields=id,guid&per_page=100";
                // Joins the media ids with commas and no trailing comma. Example: ids 41, 57 and
                // 63 give '41,57,63'.
                String imagesids = "";
                for (int i = 0; i < articlePublierWordpresses.size(); i++) {
                    if (i == articlePublierWordpresses.size() - 1) {
                        imagesids = imagesids + articlePublierWordpresses.get(i).getImageid();
                    } else {
                        imagesids = imagesids + articlePublierWordpresses.get(i).getImageid() + ",";
                    }
                }
                // One request filtered by include fetches at most 100 media entries, matching the
                // at most 100 posts fetched above.
                ResponseEntity<MediaWP[]> resp = restTemplate.exchange(baseWPimagesUrl + "&include=" + imagesids, HttpMethod.GET, null, MediaWP[].class);
                List<MediaWP> mediaWPList = Arrays.asList(resp.getBody());

                // Pairs each new post with its media entry by id; a post whose id is absent from
                // the media response keeps no image URL and no local file, but is still saved.
                for (ArticlePublierWordpress articlePublierWordpress : articlePublierWordpresses) {
                    for (MediaWP mediaWP : mediaWPList) {
                        // Vérifie si les IDs correspondent
                        if (Objects.equals(articlePublierWordpress.getImageid(), mediaWP.getId())) {
                            String imageurl = mediaWP.getGuid().getRendered();
                            // Inserts the 350x196 size suffix before the extension, as WordPress
                            // names that size. Example: ".../photo.png" becomes
                            // ".../photo-350x196.png". The target file must exist on the server
                            // under that name, or the download throws.
                            String imageurl350x196 = imageurl.substring(0, imageurl.lastIndexOf(".")) + "-350x196" + imageurl.substring(imageurl.lastIndexOf("."));
                            // The stored imageUrl points at the resized variant, not at the
                            // original file.
                            articlePublierWordpress.setImageUrl(imageurl350x196);

                            // The last URL segment, such as 'photo-350x196.png', names both the
                            // saved file and the imagelocal value.
                            String[] tableau = imageurl350x196.split("/"); // Le caractère '/' est utilisé comme délimiteur

                            String imagesArticlespubliesPath = "/home/appuser/media.example/ImagesArticlespublies/" + tableau[tableau.length - 1];

                            // The whole thumbnail is read into memory before anything is written
                            // to disk.
                            ResponseEntity<byte[]> Imageresponse = restTemplate.getForEntity(imageurl350x196, byte[].class);
                            if (Imageresponse.getStatusCode().is2xxSuccessful()) {
                                try {
                                    // Try-with-resources closes the stream even when the write
                                    // fails; opening it replaces any existing file of the same
                                    // name.
                                    try (FileOutputStream fos = new FileOutputStream(imagesArticlespubliesPath)) {
                                        fos.write(Imageresponse.getBody());
                                    }
                                    // imagelocal is set only after the bytes were written, so a
                                    // failed write leaves it null while imageUrl is already set.
                                    articlePublierWordpress.setImagelocal(tableau[tableau.length - 1]);
                                    System.out.println("L'image a été téléchargée avec succès dans " + imagesArticlespubliesPath);
                                } catch (IOException e) {
                                    // A write failure is printed and swallowed; the post is still
                                    // saved below without a local image.
                                    e.printStackTrace();
                                }
                                // Stops scanning media for this post after the first id match,
                                // whatever the download outcome.
                                break;
                            } else {
                                // Posts that take this branch keep their imageUrl but get no local
                                // copy.
                                System.err.println("Échec du téléchargement de l'image depuis WordPress. Code de statut : " + Imageresponse.getStatusCodeValue());
                                break;
                            }
                        }
                    }
                }

                //Sauvegarder les nouveaux articles dans la db
                articlePublierWordpressRepository.saveAll(articlePublierWordpresses);
            }
        }
    }





    /**
     * Same import as getArticlesPubliesdepuishier17heures, but the window starts five hours before
     * the current GMT time. Example: the 22:50 weather refresh asks for posts after 17:50 GMT the
     * same day, and the 00:50 one for posts after 19:50 of the previous day. Posts already stored
     * are skipped, so the overlapping windows of the three refreshes in each slot add only new
     * posts.
     */
    public void getArticlesPubliesdernieres5heures() throws ParseException {
        // Obtenez la date et l'heure actuelles en GMT
        LocalDateTime currentdate = LocalDateTime.now(ZoneId.of("GMT"));
        // minusHours crosses midnight on its own, unlike the fixed 10:00 anchor used by the
        // morning import.
        LocalDateTime currentdatemoins5heures = currentdate.minusHours(5);
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
        String currentdatemoins5heuresstring = currentdatemoins5heures.format(dateTimeFormatter);
        // Same field list and the same single page of the 100 newest posts as the morning import.
        String baseUrl = "https://sn.newsportal.example/wp-json/wp/v2/posts?_fields=id,date,status,title,link,categories,featured_media&status=publish&orderby=date&order=desc&after=" + currentdatemoins5heuresstring + "&per_page=100";

        ResponseEntity<ArticleWordpress[]> response = restTemplate.exchange(baseUrl, HttpMethod.GET, null, ArticleWordpress[].class);
        List<ArticleWordpress> articleWordpressList = Arrays.asList(response.getBody());
        if (!articleWordpressList.isEmpty()) {
            //vérifier si l'article existe déjà dans la db
            articleWordpressList = articleWordpressList.stream().filter(a -> articlePublierWordpressRepository.existsByIdarticle(a.getId()) == false).collect(Collectors.toList());
            // Overlap with an earlier refresh is removed by WordPress post id, one existence query
            // per post.
            if (!articleWordpressList.isEmpty()) {
                //Déclaration d'un format pour la date
                SimpleDateFormat wordpressDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                SimpleDateFormat desiredDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                List<ArticlePublierWordpress> articlePublierWordpresses = new ArrayList<>();
                for (ArticleWordpress articleWordpress : articleWordpressList) {
                    ArticlePublierWordpress a = new ArticlePublierWordpress();
                    a.setIdarticle(articleWordpress.getId());
                    a.setLink(articleWordpress.getLink());
                    // Same four-entity decoding as the morning import; both copies must change
                    // together for the stored titles to stay consistent.
                    String titre=articleWordpress.getTitle().getRendered().replace("&rsquo;","'");
                    titre=titre.replace("&#8230;","...").replace("&#8211;","-");
                    titre=titre.replace("&#8217;","'");
                    a.setTitle(titre);
                    a.setImageid(articleWordpress.getFeatured_media());
                    // Analyse de la date d'origine
                    Date date = wordpressDateFormat.parse(articleWordpress.getDate());
                    // Formatage de la date dans le format souhaité
                    String finaldatestring = desiredDateFormat.format(date);
                    // Same date round trip in the JVM default zone as the morning import.
                    a.setDate(desiredDateFormat.parse(finaldatestring));
                    //recupérération de la catégorie
                    Long categorieID = articleWordpress.getCategories()[0];
                    // Throws and drops the whole batch if a post has no category or its first
                    // category id has no local row.
                    a.setCategorie(categorieRepository.findById(categorieID).get().getName());
                    articlePublierWordpresses.add(a);
                }

                //Récupérer les images des nouveaux articles
                String baseWPimagesUrl = "https://sn.newsportal.example/wp-json/wp/v2/media?_fields=id,guid&per_page=100";
                String imagesids = "";
                for (int i = 0; i < articlePublierWordpresses.size(); i++) {
                    if (i == articlePublierWordpresses.size() - 1) {
                        // Comma-joined media ids, as in the morning import: '41,57,63' for three
                        // posts.
                        imagesids = imagesids + articlePublierWordpresses.get(i).getImageid();
                    } else {
                        imagesids = imagesids + articlePublierWordpresses.get(i).getImageid() + ",";
                    }
                }
                // Media are fetched in one request filtered by include, so a new post's image is
                // looked up only in this single response.
                ResponseEntity<MediaWP[]> resp = restTemplate.exchange(baseWPimagesUrl + "&include=" + imagesids, HttpMethod.GET, null, MediaWP[].class);
                List<MediaWP> mediaWPList = Arrays.asList(resp.getBody());

                // Same pairing by media id, thumbnail naming and download as in the morning
                // import.
                for (ArticlePublierWordpress articlePublierWordpress : articlePublierWordpresses) {
                    for (MediaWP mediaWP : mediaWPList) {
                        // Vérifie si les IDs correspondent
                        if (Objects.equals(articlePublierWordpress.getImageid(), mediaWP.getId())) {
                            String imageurl = mediaWP.getGuid().getRendered();
                            // Same suffix rule: 'a/b/pic.jpg' becomes 'a/b/pic-350x196.jpg'. A URL
                            // with no dot makes lastIndexOf return -1 and substring throw,
                            // aborting the batch.
                            String imageurl350x196 = imageurl.substring(0, imageurl.lastIndexOf(".")) + "-350x196" + imageurl.substring(imageurl.lastIndexOf("."));
                            articlePublierWordpress.setImageUrl(imageurl350x196);

                            String[] tableau = imageurl350x196.split("/"); // Le caractère '/' est utilisé comme délimiteur

                            // The file name is the last URL segment, placed in the shared images
                            // directory.
                            String imagesArticlespubliesPath = "/home/appuser/media.example/ImagesArticlespublies/" + tableau[tableau.length - 1];

                            ResponseEntity<byte[]> Imageresponse = restTemplate.getForEntity(imageurl350x196, byte[].class);
                            if (Imageresponse.getStatusCode().is2xxSuccessful()) {
                                try {
                                    try (FileOutputStream fos = new FileOutputStream(imagesArticlespubliesPath)) {
                                        fos.write(Imageresponse.getBody());
                                    }
                                    // Set only after a successful write, so a missing file leaves
                                    // imagelocal null.
                                    articlePublierWordpress.setImagelocal(tableau[tableau.length - 1]);
                                    System.out.println("L'image a été téléchargée avec succès dans " + imagesArticlespubliesPath);
                                } catch (IOException e) {
                                    // Write failures are printed and the post is saved without
                                    // imagelocal.
                                    e.printStackTrace();
                                }
                                break;
                            } else {
                                System.err.println("Échec du téléchargement de l'image depuis WordPress. Code de statut : " + Imageresponse.getStatusCodeValue());
                                // The post keeps its imageUrl but gets no local copy; scanning
                                // stops for this post.
                                break;
                            }
                        }
                    }
                }

                //Sauvegarder les nouveaux articles dans la db
                articlePublierWordpressRepository.saveAll(articlePublierWordpresses);
            }
        }
    }



    /**
     * Creates a slot-6 row for the newest stored 'Météo' article for every reader whose interests
     * contain 'Météo' and who has no row for that article link yet, but only if the article is
     * dated after heure:00 of the day the threshold lands on. heure is an hour of day from 0 to
     * 23; the weather jobs pass 20, 21 and 22. Nothing here catches exceptions, so one failing
     * reader stops the rest of the run.
     */
    public void SelectionnerArticleMétéo(int heure) {
        List<Auteur> amis = auteurRepository.findBycentresdinteretsContainingElement("Météo");
        if (!amis.isEmpty()) {
            // Only the single newest weather article is considered; a null result means no weather
            // article is stored and nothing happens.
            ArticlePublierWordpress article = articlePublierWordpressRepository.findFirstByCategorieOrderByDateDesc("Météo");
            if (article != null) {

//Vérifier que l'article a été publié après l'heure donnée
                LocalDateTime gmtDateTime = LocalDateTime.now(ZoneOffset.UTC);
                // Subtracting three hours before setting the hour moves the threshold to the
                // previous day after midnight. Examples: at 22:55 with heure 20, 19:55 becomes
                // 20:00 today; at 00:55 with heure 22, 21:55 of the previous day becomes 22:00 of
                // that previous day.
                LocalDateTime gmtDateTime2Compare = gmtDateTime.minusHours(3).withHour(heure).withMinute(0).withSecond(0);

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");


                DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");

                // The stored Date is printed in the JVM default zone and read back as a zone-less
                // LocalDateTime so it can be compared with the GMT threshold; the comparison
                // treats that printed wall clock as GMT.
                String datemeteostring=sdf.format(article.getDate());
                LocalDateTime dateMeteo = LocalDateTime.parse(datemeteostring, outputFormatter);



                // Strictly after: an article dated exactly heure:00:00 is not recommended.
                if (dateMeteo.isAfter(gmtDateTime2Compare)) {
                    for (Auteur ami : amis) {
                        //vérifier si l'article n'as pas produit déjà une recommandation
                        Recommandation recom = recommandationRepository.findFirstByLienarticleAndAuteuridOrderByDateCreationDesc(article.getLink(), ami.getId());
                        // The duplicate check is per reader and per article link, so repeated
                        // weather runs skip readers who already have this article while still
                        // picking up weather readers who do not.
                        if (recom == null) {

                            // If a row already holds the current param, the counter is resynced to
                            // one past the parametre of the row with the highest id. Example:
                            // param 500 is already used and that last row holds 812, so this row
                            // gets 813. Because a row matched, the table is not empty and the
                            // last-row lookup finds one.
                            Recommandation recommandationMemeParametre = recommandationRepository.findByParametre(param);
                            if (recommandationMemeParametre != null) {
                                Recommandation derniereRecommandation = recommandationRepository.findFirstByOrderByIdDesc();
                                this.param = derniereRecommandation.getParametre() + 1L;

                            }

                            String lienRecommandation = "https://lk.newsportal.example/?p=";

                            // Keeps everything after the first occurrence of the portal domain and
                            // its slash in the article link, then appends the counter. Example: a
                            // link ending in 'meteo-du-jour/' with param 813 yields the fixed
                            // prefix followed by 'meteo-du-jour/813'. A link without that domain
                            // text has no element 1 and throws.
                            lienRecommandation = lienRecommandation + (article.getLink().split("newsportal.example/"))[1];
                            lienRecommandation = lienRecommandation + this.param;

                            Recommandation recommandation = new Recommandation();
                            //Ajout du parametre
                            recommandation.setParametre(param);
                            // The category is written as the literal 'Météo', the key the weather
                            // senders and the second and third weather selections query.
                            recommandation.setCategoriearticle("Météo");
                            recommandation.setLienrecommandation(lienRecommandation);
                            recommandation.setAuteurid(ami.getId());
                            // New rows start unsent and unclicked; the senders select on
                            // estenvoyer false.
                            recommandation.setEstenvoyer(false);
                            recommandation.setEstcliquer(false);
                            recommandation.setLienarticle(article.getLink());
                            recommandation.setTitrearticle(article.getTitle());
                            recommandation.setNomami(ami.getFirst_name());

                            // Chooses account and channel. A reader created by email with a phone
                            // number goes to WhatsApp when numwhatsapp is set, else to email. A
                            // reader created by phone goes to WhatsApp, else to an email outside
                            // the portal's own domain, else gets the username as compte and no
                            // channel. The channel is set only if messagesWhatsapp or
                            // messagesEmail is true. Readers created by email without a phone, or
                            // with another creerpar value, get neither compte nor channel. Rows
                            // without a channel are saved but skipped by EnvoyerRecommandations.
                            if (ami.getCreerpar().equals("email") && ami.getTelephone() != null && !ami.getTelephone().equals("")) {
                                if ((ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals(""))) {
                                    if (ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                                        recommandation.setCompte(ami.getNumwhatsapp());
                                        if (ami.getMessagesWhatsapp()) {
                                            recommandation.setEstenvoyerpar("WhatsApp");
                                        }
                                    }
                                } else {
                                    // Unlike the phone-created branch, this email is not checked
                                    // for emptiness or for the portal domain before being used as
                                    // compte.
                                    recommandation.setCompte(ami.getEmail());
                                    if (ami.getMessagesEmail()) {
                                        recommandation.setEstenvoyerpar("email");
                                    }
                                }
                            } else if (ami.getCreerpar().equals("téléphone")) {
                                if ((ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals(""))) {
                                    recommandation.setCompte(ami.getNumwhatsapp());
                                    if (ami.getMessagesWhatsapp()) {
                                        recommandation.setEstenvoyerpar("WhatsApp");
                                    }
                                } else if ((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && (ami.getEmail() != null && !ami.getEmail().equals("")) && !ami.getEmail().endsWith("@newsportal.example")) {
                                    recommandation.setCompte(ami.getEmail());
                                    if (ami.getMessagesEmail()) {
                                        recommandation.setEstenvoyerpar("email");

                                    }
                                } else if ((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && (ami.getEmail() == null || ami.getEmail().equals("") || ami.getEmail().endsWith("@newsportal.example"))) {
                                    // Fallback account for phone-created readers with no usable
                                    // number or outside email; no channel is set, so the sender
                                    // passes over this row.
                                    recommandation.setCompte(ami.getUsername());

                                }
                            }

                            // Slot 6 marks weather rows; the WhatsApp and email texts for 6 speak
                            // of the evening's last recommendation.
                            recommandation.setNumrecommandation(6L);
                            recommandationRepository.save(recommandation);
                            // The shared counter advances only after the row is saved, so the next
                            // reader gets the next value.
                            this.param = param + 1L;
                        }
                    }
                }
            }
        }
    }



    /**
     * First of three weather refreshes, at 22:50 GMT, five minutes before the first weather
     * selection; its window reaches back to 17:50.
     */
    @Transactional
    @Scheduled(cron = "0 50 22 * * *",zone = "GMT")
    public void MettreAjourArticlesPublies1Meteo() throws ParseException {
        getArticlesPubliesdernieres5heures();
    }


    /**
     * Second weather refresh at 23:50 GMT, before the 23:55 selection; its window starts at 18:50.
     */
    @Transactional
    @Scheduled(cron = "0 50 23 * * *",zone = "GMT")
    public void MettreAjourArticlesPublies2Meteo() throws ParseException {
        getArticlesPubliesdernieres5heures();
    }

    /**
     * Third weather refresh at 00:50 GMT, before the 00:55 selection; its window, from 19:50 of
     * the previous day, still covers the evening before midnight.
     */
    @Transactional
    @Scheduled(cron = "0 50 0 * * *",zone = "GMT")
    public void MettreAjourArticlesPublies3Meteo() throws ParseException {
        getArticlesPubliesdernieres5heures();
    }



    /**
     * First weather selection at 22:55 GMT: recommends the newest weather article if it is dated
     * after 20:00 today, by the threshold rule in SelectionnerArticleMétéo. Exceptions leave the
     * job uncaught.
     */
    @Transactional
    @Scheduled(cron = "0 55 22 * * *",zone = "GMT")
    public void SelectionnerArticleMétéo1() {

        SelectionnerArticleMétéo(20);

    }


    /**
     * Second weather selection at 23:55 GMT. It reruns SelectionnerArticleMétéo with hour 21 when
     * no weather row exists since the threshold below, or when some weather reader has none among
     * those rows. When every weather reader already has a weather row since then, it does nothing.
     * Its ParseException is not caught here.
     */
    @Transactional
    @Scheduled(cron = "0 55 23 * * *",zone = "GMT")
    public void SelectionnerArticleMétéo2() throws ParseException {

        //Récupérer les amis ayant comme centres d'intérêts Météo
        List<Long> IdsAmis = auteurRepository.findIdAmisBycentresdinteretsContainingElement("Météo");

        if (!IdsAmis.isEmpty()){
            LocalDateTime gmtDateTime = LocalDateTime.now(ZoneOffset.UTC);
            // The threshold is 22:44 on the day reached by going back three hours: at 23:55 that
            // is 22:44 today, just before the 22:55 selection, so the check sees rows from
            // tonight's first run.
            LocalDateTime gmtDateTime2Compare = gmtDateTime.minusHours(3).withHour(22).withMinute(44).withSecond(0);
            DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
            String outputDateTime = gmtDateTime2Compare.format(outputFormatter);

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

            // The GMT wall clock is printed and parsed with SimpleDateFormat in the JVM default
            // zone to obtain the Date the repository compares with creation dates.
            Date gmtDate2Compare = sdf.parse(outputDateTime);

            //Verifier s'il y'a des recommandations météo depuis 22h44 GMT
           List<Recommandation> recommandations=recommandationRepository.findByCategoriearticleAndDateCreationGreaterThan("Météo",gmtDate2Compare);

           // Rows may repeat a reader; duplicate ids in amisIdsrec are harmless because the list
           // is only used through contains.
           if(!recommandations.isEmpty()){
               List<Long> amisIdsrec=new ArrayList<>();
               for(Recommandation recommandation:recommandations){
                   amisIdsrec.add(recommandation.getAuteurid());
               }
               //Obtenir la liste d'ami n'ayant pas encore eu recommandation météo
               List<Long> difference = IdsAmis.stream()
                       .filter(element -> !amisIdsrec.contains(element))
                       .collect(Collectors.toList());

               // Any weather reader without a weather row since 22:44 triggers a full rerun;
               // SelectionnerArticleMétéo itself skips readers already holding a row for the
               // chosen article.
               if (!difference.isEmpty()) {
                   SelectionnerArticleMétéo(21);
               }
           }
           else {
               // No weather row since 22:44 at all, so every weather reader is a candidate again.
               SelectionnerArticleMétéo(21);
           }
        }

    }


    /**
     * Third weather selection at 00:55 GMT with hour 22 and the same readers-without-a-row check,
     * wrapped in a catch that prints the message and records it through bugsCronService under a
     * fixed label.
     */
    @Transactional
    @Scheduled(cron = "0 55 0 * * *",zone = "GMT")
    public void SelectionnerArticleMétéo3() {

        try {
            //Récupérer les amis ayant comme centres d'intérêts Météo
            List<Long> IdsAmis = auteurRepository.findIdAmisBycentresdinteretsContainingElement("Météo");

            if (!IdsAmis.isEmpty()){
                LocalDateTime gmtDateTime = LocalDateTime.now(ZoneOffset.UTC);
                // At 00:55, going back three hours lands on the previous day, so the threshold is
                // 22:44 of that previous day and the check covers both earlier weather runs.
                LocalDateTime gmtDateTime2Compare = gmtDateTime.minusHours(3).withHour(22).withMinute(44).withSecond(0);
                DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
                String outputDateTime = gmtDateTime2Compare.format(outputFormatter);

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

                Date gmtDate2Compare = sdf.parse(outputDateTime);

                //Verifier s'il y'a des recommandations météo depuis 22h44 GMT
                List<Recommandation> recommandations=recommandationRepository.findByCategoriearticleAndDateCreationGreaterThan("Météo",gmtDate2Compare);

                if(!recommandations.isEmpty()){
                    List<Long> amisIdsrec=new ArrayList<>();
                    for(Recommandation recommandation:recommandations){
                        amisIdsrec.add(recommandation.getAuteurid());
                    }
                    //Obtenir la liste d'ami n'ayant pas encore eu recommandation météo
                    List<Long> difference = IdsAmis.stream()
                            .filter(element -> !amisIdsrec.contains(element))
                            .collect(Collectors.toList());

                    if (!difference.isEmpty()) {
                        SelectionnerArticleMétéo(22);
                    }
                }
                else {
                    // Hour 22 with the three-hour step back means the article must be dated after
                    // 22:00 of the previous day.
                    SelectionnerArticleMétéo(22);
                }
            }
        }
        catch (Exception e){
            // Every exception ends here, including ParseException from the threshold parsing; only
            // its message is recorded, not the stack trace.
            System.out.println("----------------------------------------------------");

            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron de la 3ème sélection de Météo",e.getMessage());
        }
    }



    //Envoyer article de météo

    @Transactional
    @Scheduled(cron = "0 0 23 * * *",zone = "GMT")
    public void EnvoyerArticleMétéo1() throws MessagingException, IOException, ParseException {
        // First weather sender at 23:00 GMT: sends every unsent 'Météo' row, with no date filter,
        // so unsent weather rows from earlier days go out too; 6 is the slot number shown in email
        // subjects.
        List<Recommandation> recommandations = recommandationRepository.findByCategoriearticleAndEstenvoyer("Météo", false);
        if (!recommandations.isEmpty()) {
           EnvoyerRecommandations(recommandations,6);
        }
    }


    /**
     * Second weather sender at 00:00 GMT, five minutes after the 23:55 selection; rows already
     * marked sent are not loaded again.
     */
    @Transactional
    @Scheduled(cron = "0 0 0 * * *",zone = "GMT")
    public void EnvoyerArticleMétéo2() throws MessagingException, IOException, ParseException {

        List<Recommandation> recommandations = recommandationRepository.findByCategoriearticleAndEstenvoyer("Météo",false);
        if (!recommandations.isEmpty()) {
            EnvoyerRecommandations(recommandations,6);
        }
    }


    /**
     * Third weather sender at 01:00 GMT, after the 00:55 selection; unlike the first two it
     * catches every exception and records it, so a failing send does not leave the job.
     */
    @Transactional
    @Scheduled(cron = "0 0 1 * * *",zone = "GMT")
    public void EnvoyerArticleMétéo3() {

        try {
        List<Recommandation> recommandations = recommandationRepository.findByCategoriearticleAndEstenvoyer("Météo",false);

            if (!recommandations.isEmpty()) {
            EnvoyerRecommandations(recommandations,6);
        }
    }
        catch (Exception e){
            System.out.println("----------------------------------------------------");

            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron du 3ème envoi de Météo",e.getMessage());
        }
    }



    /**
     * First morning refresh at 04:57 GMT, using the fixed window from 10:00 GMT yesterday instead
     * of the five-hour one, so slot 1 can draw on articles from most of the previous day.
     */
    @Transactional
    @Scheduled(cron = "0 57 4 * * *",zone = "GMT")
    public void MettreAjourArticlesPublies1() throws ParseException {
        getArticlesPubliesdepuishier17heures();
    }


    /**
     * Second morning refresh at 05:42 GMT, one minute before the 05:43 start of the window that
     * RelancerSelectionnerPremierEnvoi checks.
     */
    @Transactional
    @Scheduled(cron = "0 42 5 * * *",zone = "GMT")
    public void MettreAjourArticlesPublies2() throws ParseException {
        getArticlesPubliesdepuishier17heures();
    }

    /**
     * Third morning refresh at 05:52 GMT, five minutes before SelectionnerPremierEnvoi; reruns add
     * only posts not stored yet.
     */
    @Transactional
    @Scheduled(cron = "0 52 5 * * *",zone = "GMT")
    public void MettreAjourArticlesPublies3() throws ParseException {

        getArticlesPubliesdepuishier17heures();
    }


    /**
     * Slot-1 selection restricted to the given readers, with the same steps as
     * SelectionnerPremierEnvoi: gather their interests minus 'Météo', load matching articles
     * newest first, then for each reader pick one article and save one unsent row numbered 1.
     * RelancerSelectionnerPremierEnvoi calls it for readers left without a recent row.
     */
    public void reSelectionnerPremierenvoi(List<Auteur> amis) {

        if (!amis.isEmpty()) {
            // Union of all interests of these readers, so a single query loads every article any
            // of them could receive.
            HashSet<String> centresinterets = new HashSet<>();
            for (Auteur ami : amis) {
                centresinterets.addAll(ami.getCentresdinterets());
            }

            List<String> centresinteretsList = new ArrayList<>(centresinterets);
            // Weather articles are left out of the query, so slot 1 never picks one; only the
            // evening weather jobs recommend that category.
            centresinteretsList=centresinteretsList.stream().filter(c->!c.equals("Météo")).collect(Collectors.toList());
            List<ArticlePublierWordpress> articles = articlePublierWordpressRepository.findByCategorieInOrderByDateDesc(centresinteretsList);
            if (!articles.isEmpty()) {

                for (Auteur ami : amis) {
                    // Keeps only articles of this reader's own interests and re-sorts them by
                    // date, newest first; a null date would throw in the comparator.
                    List<ArticlePublierWordpress> articlesami = articles.stream().filter(a -> ami.getCentresdinterets().contains(a.getCategorie())).collect(Collectors.toList());

                    //tri par date décroissante des articles
                    Collections.sort(articlesami,Comparator.comparing(ArticlePublierWordpress::getDate).reversed());
                    // If no article qualifies in the search below, the empty article created
                    // before it stays selected; its null link then throws inside the try and the
                    // reader gets no row.
                    if (!articlesami.isEmpty()) {

                        //selection de l'article recommandé
                        ArticlePublierWordpress articlePublierWordpress = new ArticlePublierWordpress();

                        //si Horoscope=>chercher le dernier et s'il a deja produit une recommandation, passer à l'article le plus recent suivant.
                        if (ami.getCentresdinterets().contains("Horoscope")) {

                            //chercher le dernier article d'horoscope publié
                            for (int i = 0; i < articlesami.size(); i++) {
                                // For Horoscope readers the newest Horoscope article is taken
                                // first, even ahead of a newer article of another interest.
                                // Example: Horoscope at 05:00 and Sport at 05:30 give Horoscope.
                                if (articlesami.get(i).getCategorie().equals("Horoscope")) {
                                    articlePublierWordpress = articlesami.get(i);
                                    break;
                                }
                            }

                            //Vérifier si l'article d'horoscope à déjà produit une recommandation
                            Boolean dejaRecommande = recommandationRepository.existsByLienarticleAndAuteurid(articlePublierWordpress.getLink(), ami.getId());
                            // Si oui, trouver le premier article publié qui n'as pas produit de recommandation
                            if (dejaRecommande || articlePublierWordpress.getLink() == null) {
                                // Fallback when that Horoscope article was already recommended to
                                // this reader or none exists: take the newest non-Horoscope
                                // article not yet recommended to them. If no candidate qualifies,
                                // the selection made above is kept.
                                for (int i = 0; i < articlesami.size(); i++) {

                                    ArticlePublierWordpress a = articlesami.get(i);

                                    // Horoscope articles are skipped in the fallback, so only the
                                    // newest Horoscope article is ever considered in one run.
                                    Boolean aEcarter = (a.getCategorie().equals("Horoscope")) || recommandationRepository.existsByLienarticleAndAuteurid(a.getLink(), ami.getId());

                                    if (aEcarter == false) {
                                        articlePublierWordpress = a;
                                        break;
                                    }

                                }
                            }

                        } else {

                            //chercher le premier article publié qui n'as pas produit de recommandation
                            for (int i = 0; i < articlesami.size(); i++) {

                                ArticlePublierWordpress a = articlesami.get(i);

                                // One existence query per candidate, in date order, stopping at
                                // the first article not yet recommended to this reader. Example:
                                // Sport 09:00 already recommended, Politique 08:30 not, so
                                // Politique is chosen.
                                Boolean dejaRecommande = recommandationRepository.existsByLienarticleAndAuteurid(a.getLink(), ami.getId());

                                if (dejaRecommande == false) {
                                    articlePublierWordpress = a;
                                    break;
                                }

                            }

                        }

                        // The try covers the counter, the link, the row and the save, so a failure
                        // for one reader is printed with the username and the loop moves on to the
                        // next reader.
                        try {
                            // Resync the shared counter if its current value is already stored, as
                            // in SelectionnerArticleMétéo.
                            Recommandation recommandationMemeParametre = recommandationRepository.findByParametre(param);
                            if (recommandationMemeParametre != null) {
                                Recommandation derniereRecommandation = recommandationRepository.findFirstByOrderByIdDesc();
                                this.param = derniereRecommandation.getParametre() + 1L;

                            }

                            String lienRecommandation = "https://lk.newsportal.example/?p=";

                            // Slug after the portal domain plus counter, as in the weather
                            // selector; the empty article's null link throws here.
                            lienRecommandation = lienRecommandation + (articlePublierWordpress.getLink().split("newsportal.example/"))[1];
                            lienRecommandation = lienRecommandation + this.param;

                            Recommandation r = new Recommandation();
                            //Ajout du parametre
                            r.setParametre(param);
                            // The category is copied from the article, so Horoscope rows keep
                            // their real category and never match the weather senders.
                            r.setCategoriearticle(articlePublierWordpress.getCategorie());
                            r.setLienrecommandation(lienRecommandation);
                            r.setAuteurid(ami.getId());
                            r.setEstenvoyer(false);
                            r.setEstcliquer(false);
                            r.setLienarticle(articlePublierWordpress.getLink());
                            r.setTitrearticle(articlePublierWordpress.getTitle());
                            r.setNomami(ami.getFirst_name());

                            // Same account and channel routing as in SelectionnerArticleMétéo.
                            if (ami.getCreerpar().equals("email") && ami.getTelephone() != null && !ami.getTelephone().equals("")) {
                                if ((ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals(""))) {
                                    if (ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                                        r.setCompte(ami.getNumwhatsapp());
                                        if (ami.getMessagesWhatsapp()) {
                                            r.setEstenvoyerpar("WhatsApp");
                                        }
                                    }
                                } else {
                                    r.setCompte(ami.getEmail());
                                    if (ami.getMessagesEmail()) {
                                        r.setEstenvoyerpar("email");
                                    }
                                }
                            } else if (ami.getCreerpar().equals("téléphone")) {
                                if ((ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals(""))) {
                                    r.setCompte(ami.getNumwhatsapp());
                                    if (ami.getMessagesWhatsapp()) {
                                        r.setEstenvoyerpar("WhatsApp");
                                    }
                                } else if ((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && (ami.getEmail() != null && !ami.getEmail().equals("")) && !ami.getEmail().endsWith("@newsportal.example")) {
                                    r.setCompte(ami.getEmail());
                                    if (ami.getMessagesEmail()) {
                                        r.setEstenvoyerpar("email");

                                    }
                                } else if ((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && (ami.getEmail() == null || ami.getEmail().equals("") || ami.getEmail().endsWith("@newsportal.example"))) {
                                    r.setCompte(ami.getUsername());
                                }
                            }
                            // Slot-1 rows are picked up by EnvoyerPremierEnvoi and its three
                            // retries.
                            r.setNumrecommandation(1L);

                            recommandationRepository.save(r);
                            // Not reached when save throws, so a failed reader does not consume a
                            // counter value.
                            this.param = param + 1L;

                        } catch (Exception e) {
                            // Only the message is printed, then the reader's username; nothing is
                            // recorded through bugsCronService here.
                            System.out.println(e.getMessage());

                            System.out.println("Compte :" + ami.getUsername());
                        }
                    }
                }
            }
        }

    }




    /**
     * Main slot-1 selection at 05:57 GMT over every reader the non-null-interests query returns.
     * It runs the same steps as reSelectionnerPremierenvoi, including the Horoscope-first rule;
     * readers for whom no article qualifies reach the link step with the empty article and are
     * reported by the catch.
     */
    @Transactional
    @Scheduled(cron = "0 57 5 * * *",zone = "GMT")
    public void SelectionnerPremierEnvoi() {

        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();
        if (!amis.isEmpty()) {
            HashSet<String> centresinterets = new HashSet<>();
            for (Auteur ami : amis) {
                centresinterets.addAll(ami.getCentresdinterets());
            }

            List<String> centresinteretsList = new ArrayList<>(centresinterets);
            // Météo is left out while Horoscope stays in the query for slot 1 only; slots 2 to 5
            // drop Horoscope as well.
            centresinteretsList=centresinteretsList.stream().filter(c->!c.equals("Météo")).collect(Collectors.toList());
            List<ArticlePublierWordpress> articles = articlePublierWordpressRepository.findByCategorieInOrderByDateDesc(centresinteretsList);
            if (!articles.isEmpty()) {

                for (Auteur ami : amis) {
                    // Per-reader filtering reuses the one shared article list, so only one article
                    // query runs for all readers.
                    List<ArticlePublierWordpress> articlesami = articles.stream().filter(a -> ami.getCentresdinterets().contains(a.getCategorie())).collect(Collectors.toList());

                    //tri par date décroissante des articles
                    Collections.sort(articlesami,Comparator.comparing(ArticlePublierWordpress::getDate).reversed());

                    if (!articlesami.isEmpty()) {

                        //selection de l'article recommandé
                        ArticlePublierWordpress articlePublierWordpress = new ArticlePublierWordpress();

                        //si Horoscope=>chercher le dernier et s'il a deja produit une recommandation, passer à l'article le plus recent suivant.
                        if (ami.getCentresdinterets().contains("Horoscope")) {

                            //chercher le dernier article d'horoscope publié
                            for (int i = 0; i < articlesami.size(); i++) {
                                // Newest Horoscope article, the first of that category in the
                                // date-sorted list.
                                if (articlesami.get(i).getCategorie().equals("Horoscope")) {
                                    articlePublierWordpress = articlesami.get(i);
                                    break;
                                }
                            }

                            //Vérifier si l'article d'horoscope à déjà produit une recommandation
                            Boolean dejaRecommande = recommandationRepository.existsByLienarticleAndAuteurid(articlePublierWordpress.getLink(), ami.getId());
                            // Si oui, trouver le premier article publié qui n'as pas produit de recommandation
                            if (dejaRecommande || articlePublierWordpress.getLink() == null) {
                                // Same fallback as in reSelectionnerPremierenvoi: newest
                                // non-Horoscope article not yet recommended to this reader.
                                for (int i = 0; i < articlesami.size(); i++) {

                                    ArticlePublierWordpress a = articlesami.get(i);

                                    // A Horoscope article or one already recommended to this
                                    // reader is skipped.
                                    Boolean aEcarter = (a.getCategorie().equals("Horoscope")) || recommandationRepository.existsByLienarticleAndAuteurid(a.getLink(), ami.getId());

                                    if (aEcarter == false) {
                                        articlePublierWordpress = a;
                                        break;
                                    }

                                }
                            }

                        } else {

                            //chercher le premier article publié qui n'as pas produit de recommandation
                            for (int i = 0; i < articlesami.size(); i++) {

                                ArticlePublierWordpress a = articlesami.get(i);

                                // Readers without Horoscope get the newest article of their
                                // interests not yet recommended to them, checked one query per
                                // candidate.
                                Boolean dejaRecommande = recommandationRepository.existsByLienarticleAndAuteurid(a.getLink(), ami.getId());

                                if (dejaRecommande == false) {
                                    articlePublierWordpress = a;
                                    break;
                                }

                            }

                        }

                        // A failure for one reader is printed and the loop continues with the next
                        // one.
                        try {
                            // Counter resync before the link is built.
                            Recommandation recommandationMemeParametre = recommandationRepository.findByParametre(param);
                            if (recommandationMemeParametre != null) {
                                Recommandation derniereRecommandation = recommandationRepository.findFirstByOrderByIdDesc();
                                this.param = derniereRecommandation.getParametre() + 1L;

                            }

                            String lienRecommandation = "https://lk.newsportal.example/?p=";

                            // A link lacking the portal domain text, or the empty article's null
                            // link, throws here and the reader is skipped.
                            lienRecommandation = lienRecommandation + (articlePublierWordpress.getLink().split("newsportal.example/"))[1];
                            lienRecommandation = lienRecommandation + this.param;

                            Recommandation r = new Recommandation();
                            //Ajout du parametre
                            r.setParametre(param);
                            r.setCategoriearticle(articlePublierWordpress.getCategorie());
                            r.setLienrecommandation(lienRecommandation);
                            r.setAuteurid(ami.getId());
                            r.setEstenvoyer(false);
                            r.setEstcliquer(false);
                            r.setLienarticle(articlePublierWordpress.getLink());
                            r.setTitrearticle(articlePublierWordpress.getTitle());
                            r.setNomami(ami.getFirst_name());

                            // Routing as in SelectionnerArticleMétéo.
                            if (ami.getCreerpar().equals("email") && ami.getTelephone() != null && !ami.getTelephone().equals("")) {
                                if ((ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals(""))) {
                                    if (ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                                        r.setCompte(ami.getNumwhatsapp());
                                        if (ami.getMessagesWhatsapp()) {
                                            r.setEstenvoyerpar("WhatsApp");
                                        }
                                    }
                                } else {
                                    r.setCompte(ami.getEmail());
                                    if (ami.getMessagesEmail()) {
                                        r.setEstenvoyerpar("email");
                                    }
                                }
                            } else if (ami.getCreerpar().equals("téléphone")) {
                                if ((ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals(""))) {
                                    r.setCompte(ami.getNumwhatsapp());
                                    if (ami.getMessagesWhatsapp()) {
                                        r.setEstenvoyerpar("WhatsApp");
                                    }
                                } else if ((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && (ami.getEmail() != null && !ami.getEmail().equals("")) && !ami.getEmail().endsWith("@newsportal.example")) {
                                    r.setCompte(ami.getEmail());
                                    if (ami.getMessagesEmail()) {
                                        r.setEstenvoyerpar("email");

                                    }
                                } else if ((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && (ami.getEmail() == null || ami.getEmail().equals("") || ami.getEmail().endsWith("@newsportal.example"))) {
                                    r.setCompte(ami.getUsername());
                                }
                            }
                            // Numbered 1 for EnvoyerPremierEnvoi.
                            r.setNumrecommandation(1L);

                            recommandationRepository.save(r);
                            // Advance the shared counter after the save.
                            this.param = param + 1L;

                        } catch (Exception e) {
                            // Prints the exception message and the reader's username; no row is
                            // written for that reader.
                            System.out.println(e.getMessage());
                            System.out.println("Compte :" + ami.getUsername());
                        }
                    }
                }
            }
        }
    }


    /**
     * Second slot-1 selection pass at 06:07 GMT: finds readers with interests who got no row
     * between 05:43 GMT and now, and runs reSelectionnerPremierenvoi for them alone, giving
     * readers left without a row another attempt.
     */
    @Transactional
    @Scheduled(cron = "0 7 6 * * *",zone = "GMT")

    //Relancer une 2ème fois la selection des articles
    public  void RelancerSelectionnerPremierEnvoi(){

        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();
        if (!amis.isEmpty()) {
            // Only ids are kept, to subtract those already served and reload the rest.
            List<Long>idsAmis=new ArrayList<>();
            for(Auteur ami:amis){
                idsAmis.add(ami.getId());
            }

            if (!idsAmis.isEmpty()) {
                //trouver les ids amis ayant déjà des recom depuis la premiere sélection
                LocalDateTime localDateTime=LocalDateTime.now();
                // The window start takes today's date from LocalDateTime.now(), which uses the JVM
                // default zone, sets 05:43:00 and reads it as GMT; the end reads that same wall
                // clock as GMT. With a GMT default zone, a 06:07 run covers 05:43:00 to 06:07.
                Date debut=Date.from(localDateTime.withHour(5).withMinute(43).withSecond(0).atZone(ZoneId.of("GMT")).toInstant());
                Date fin=Date.from(localDateTime.atZone(ZoneId.of("GMT")).toInstant());

                // Ids the repository returns for that window; a reader may appear more than once,
                // which does not matter for contains.
                List<Long>amisIdsRecom=recommandationRepository.findAmisIdsByDateBetween(debut,fin);

                //calculer la liste des amis pas encore recommandés
                idsAmis=idsAmis.stream().filter(a->!amisIdsRecom.contains(a)).collect(Collectors.toList());
                // Readers absent from that list have no slot-1 row since 05:43; their entities are
                // reloaded by id for the reselection.
                if(!idsAmis.isEmpty()){
                    List<Auteur>amisNonRecom=auteurRepository.findAllById(idsAmis);
                    if(!amisNonRecom.isEmpty()){
                        reSelectionnerPremierenvoi(amisNonRecom);
                    }
                }
            }
        }
    }


    /**
     * Third slot-1 selection pass at 06:22 GMT; the window still starts at 05:43, so readers
     * served by either earlier pass are excluded.
     */
    @Transactional
    @Scheduled(cron = "0 22 6 * * *",zone = "GMT")
    //Relancer une 3ème fois la selection des articles

    public  void RelancerEncoreSelectionnerPremierEnvoi(){

        RelancerSelectionnerPremierEnvoi();
    }


    /**
     * Fourth slot-1 pass at 06:57 GMT with the same window, plus an outer catch that prints and
     * records any exception through bugsCronService.
     */
    @Transactional
    @Scheduled(cron = "0 57 6 * * *",zone = "GMT")
    //Relancer une 4ème fois la selection des articles
    public  void RelancerEncore2SelectionnerPremierEnvoi(){

        try {
            RelancerSelectionnerPremierEnvoi();
        }
        catch (Exception e){
            System.out.println("----------------------------------------------------");

            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron de la 1ère sélection de recommandation",e.getMessage());
        }
    }



    //Envoyer les articles pour la première fois


    @Transactional
    @Scheduled(cron = "0 2 6 * * *",zone = "GMT")
    public void EnvoyerPremierEnvoi() throws MessagingException, IOException, ParseException {

        // First slot-1 sender at 06:02 GMT: loads every unsent row numbered 1, from any day, and
        // sends it. The later senders retry rows that a previous send left unmarked and send rows
        // created by the reselection passes.
        List<Recommandation> recommandations = recommandationRepository.findByEstenvoyerAndNumrecommandation(false,1L);
        if (!recommandations.isEmpty()) {
           EnvoyerRecommandations(recommandations,1);
        }
    }


    /**
     * Second slot-1 send at 06:12 GMT, after the 06:07 reselection, so rows created there go out
     * now.
     */
    @Transactional
    @Scheduled(cron = "0 12 6 * * *",zone = "GMT")
    public void EnvoyerEncorePremierEnvoi() throws MessagingException, IOException, ParseException {

        EnvoyerPremierEnvoi();

    }

    /**
     * Third slot-1 send at 06:27 GMT, after the 06:22 reselection.
     */
    @Transactional
    @Scheduled(cron = "0 27 6 * * *",zone = "GMT")
    public void EnvoyerEncore2PremierEnvoi() throws MessagingException, IOException, ParseException {

        EnvoyerPremierEnvoi();

    }


    /**
     * Last slot-1 send at 07:02 GMT, after the 06:57 reselection; it catches and records any
     * exception.
     */
    @Transactional
    @Scheduled(cron = "0 2 7 * * *",zone = "GMT")
    public void EnvoyerEncore3PremierEnvoi() {
        try {
            EnvoyerPremierEnvoi();
        }
        catch (Exception e){
            System.out.println("----------------------------------------------------");

            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron du premier envoi de recommandation",e.getMessage());
        }


    }


    /**
     * First slot-2 refresh at 07:52 GMT; its five-hour window starts at 02:52.
     */
    @Transactional
    @Scheduled(cron = "0 52 7 * * *",zone = "GMT")
    public void MettreAjourArticlesPublies1Recom2() throws ParseException {
        getArticlesPubliesdernieres5heures();
    }


    /**
     * Second slot-2 refresh at 08:37 GMT; window from 03:37.
     */
    @Transactional
    @Scheduled(cron = "0 37 8 * * *",zone = "GMT")
    public void MettreAjourArticlesPublies2Recom2() throws ParseException {
        getArticlesPubliesdernieres5heures();
    }

    /**
     * Last slot-2 refresh at 08:47 GMT, five minutes before SelectionnerSecondEnvoi.
     */
    @Transactional
    @Scheduled(cron = "0 47 8 * * *",zone = "GMT")
    public void MettreAjourArticlesPublies3Recom2() throws ParseException {

        getArticlesPubliesdernieres5heures();

    }


    /**
     * Slot-2 selection for the given readers: like the slot-1 version but without the Horoscope
     * rule, because Horoscope and Météo are both removed from the queried categories. Each reader
     * gets the newest matching article not yet recommended to them, in one unsent row numbered 2.
     */
    public void reSelectionnerSecondenvoi(List<Auteur> amis) {

        if (!amis.isEmpty()) {
            HashSet<String> centresinterets = new HashSet<>();
            for (Auteur ami : amis) {
                centresinterets.addAll(ami.getCentresdinterets());
            }

            List<String> centresinteretsList = new ArrayList<>(centresinterets);
            // With Météo and Horoscope filtered out, a reader interested only in those two gets no
            // articles and no row.
            centresinteretsList=centresinteretsList.stream().filter(c->!c.equals("Météo") && !c.equals("Horoscope")).collect(Collectors.toList());
            List<ArticlePublierWordpress> articles = articlePublierWordpressRepository.findByCategorieInOrderByDateDesc(centresinteretsList);
            if (!articles.isEmpty()) {

                for (Auteur ami : amis) {
                    // Articles of this reader's interests, newest first.
                    List<ArticlePublierWordpress> articlesami = articles.stream().filter(a -> ami.getCentresdinterets().contains(a.getCategorie())).collect(Collectors.toList());

                    //tri par date décroissante des articles
                    Collections.sort(articlesami,Comparator.comparing(ArticlePublierWordpress::getDate).reversed());
                    // If every article is already recommended, the empty article with a null link
                    // remains and the link step throws inside the try.
                    if (!articlesami.isEmpty()) {

                        //selection de l'article recommandé
                        ArticlePublierWordpress articlePublierWordpress = new ArticlePublierWordpress();

                        //chercher le premier article publié qui n'as pas produit de recommandation
                        for (int i = 0; i < articlesami.size(); i++) {

                            ArticlePublierWordpress a = articlesami.get(i);

                            // The check is not limited to a slot, so an article given to this
                            // reader in slot 1 is skipped here.
                            Boolean dejaRecommande = recommandationRepository.existsByLienarticleAndAuteurid(a.getLink(), ami.getId());

                            if (dejaRecommande == false) {
                                articlePublierWordpress = a;
                                break;
                            }

                        }


                        // A failure for one reader is printed with the username; the next reader
                        // is still processed.
                        try {
                            // Counter resync, as in the other selectors.
                            Recommandation recommandationMemeParametre = recommandationRepository.findByParametre(param);
                            if (recommandationMemeParametre != null) {
                                Recommandation derniereRecommandation = recommandationRepository.findFirstByOrderByIdDesc();
                                this.param = derniereRecommandation.getParametre() + 1L;

                            }

                            String lienRecommandation = "https://lk.newsportal.example/?p=";

                            // Slug after the portal domain plus counter.
                            lienRecommandation = lienRecommandation + (articlePublierWordpress.getLink().split("newsportal.example/"))[1];
                            lienRecommandation = lienRecommandation + this.param;

                            Recommandation r = new Recommandation();
                            //Ajout du parametre
                            r.setParametre(param);
                            r.setCategoriearticle(articlePublierWordpress.getCategorie());
                            r.setLienrecommandation(lienRecommandation);
                            r.setAuteurid(ami.getId());
                            r.setEstenvoyer(false);
                            r.setEstcliquer(false);
                            r.setLienarticle(articlePublierWordpress.getLink());
                            r.setTitrearticle(articlePublierWordpress.getTitle());
                            r.setNomami(ami.getFirst_name());

                            // Same account and channel routing as the other selectors.
                            if (ami.getCreerpar().equals("email") && ami.getTelephone() != null && !ami.getTelephone().equals("")) {
                                if ((ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals(""))) {
                                    if (ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                                        r.setCompte(ami.getNumwhatsapp());
                                        if (ami.getMessagesWhatsapp()) {
                                            r.setEstenvoyerpar("WhatsApp");
                                        }
                                    }
                                } else {
                                    r.setCompte(ami.getEmail());
                                    if (ami.getMessagesEmail()) {
                                        r.setEstenvoyerpar("email");
                                    }
                                }
                            } else if (ami.getCreerpar().equals("téléphone")) {
                                if ((ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals(""))) {
                                    r.setCompte(ami.getNumwhatsapp());
                                    if (ami.getMessagesWhatsapp()) {
                                        r.setEstenvoyerpar("WhatsApp");
                                    }
                                } else if ((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && (ami.getEmail() != null && !ami.getEmail().equals("")) && !ami.getEmail().endsWith("@newsportal.example")) {
                                    r.setCompte(ami.getEmail());
                                    if (ami.getMessagesEmail()) {
                                        r.setEstenvoyerpar("email");

                                    }
                                } else if ((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && (ami.getEmail() == null || ami.getEmail().equals("") || ami.getEmail().endsWith("@newsportal.example"))) {
                                    r.setCompte(ami.getUsername());
                                }
                            }
                            // Numbered 2 for EnvoyerSecondEnvoi.
                            r.setNumrecommandation(2L);

                            recommandationRepository.save(r);
                            // Advance the counter after the save.
                            this.param = param + 1L;

                        } catch (Exception e) {
                            System.out.println(e.getMessage());

                            System.out.println("Compte :" + ami.getUsername());
                        }
                    }
                }
            }
        }

    }


    /**
     * Main slot-2 selection at 08:52 GMT over every reader with interests, with the same steps as
     * reSelectionnerSecondenvoi. Example: a Sport and Politique reader whose Sport 09:00 article
     * went out in slot 1 gets Politique 08:30 here.
     */
    @Transactional
    @Scheduled(cron = "0 52 8 * * *",zone = "GMT")
    public void SelectionnerSecondEnvoi() {

        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();
        if (!amis.isEmpty()) {
            HashSet<String> centresinterets = new HashSet<>();
            for (Auteur ami : amis) {
                centresinterets.addAll(ami.getCentresdinterets());
            }

            List<String> centresinteretsList = new ArrayList<>(centresinterets);
            // Météo and Horoscope are excluded from slot 2 onward.
            centresinteretsList=centresinteretsList.stream().filter(c->!c.equals("Météo") && !c.equals("Horoscope")).collect(Collectors.toList());
            List<ArticlePublierWordpress> articles = articlePublierWordpressRepository.findByCategorieInOrderByDateDesc(centresinteretsList);
            if (!articles.isEmpty()) {

                for (Auteur ami : amis) {
                    List<ArticlePublierWordpress> articlesami = articles.stream().filter(a -> ami.getCentresdinterets().contains(a.getCategorie())).collect(Collectors.toList());

                    //tri par date décroissante des articles
                    Collections.sort(articlesami,Comparator.comparing(ArticlePublierWordpress::getDate).reversed());
                    if (!articlesami.isEmpty()) {

                        //selection de l'article recommandé
                        ArticlePublierWordpress articlePublierWordpress = new ArticlePublierWordpress();

                        //chercher le premier article publié qui n'as pas produit de recommandation
                        for (int i = 0; i < articlesami.size(); i++) {

                            ArticlePublierWordpress a = articlesami.get(i);

                            // Skips articles recommended to this reader in any earlier slot or
                            // day.
                            Boolean dejaRecommande = recommandationRepository.existsByLienarticleAndAuteurid(a.getLink(), ami.getId());

                            if (dejaRecommande == false) {
                                articlePublierWordpress = a;
                                break;
                            }

                        }


                        // Per-reader try, as in slot 1.
                        try {
                            // Resync the counter when its value is already stored.
                            Recommandation recommandationMemeParametre = recommandationRepository.findByParametre(param);
                            if (recommandationMemeParametre != null) {
                                Recommandation derniereRecommandation = recommandationRepository.findFirstByOrderByIdDesc();
                                this.param = derniereRecommandation.getParametre() + 1L;

                            }

                            String lienRecommandation = "https://lk.newsportal.example/?p=";

                            // The empty article's null link makes this throw, so that reader is
                            // skipped.
                            lienRecommandation = lienRecommandation + (articlePublierWordpress.getLink().split("newsportal.example/"))[1];
                            lienRecommandation = lienRecommandation + this.param;

                            Recommandation r = new Recommandation();
                            //Ajout du parametre
                            r.setParametre(param);
                            r.setCategoriearticle(articlePublierWordpress.getCategorie());
                            r.setLienrecommandation(lienRecommandation);
                            r.setAuteurid(ami.getId());
                            r.setEstenvoyer(false);
                            r.setEstcliquer(false);
                            r.setLienarticle(articlePublierWordpress.getLink());
                            r.setTitrearticle(articlePublierWordpress.getTitle());
                            r.setNomami(ami.getFirst_name());

                            // Routing as in the other selectors.
                            if (ami.getCreerpar().equals("email") && ami.getTelephone() != null && !ami.getTelephone().equals("")) {
                                if ((ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals(""))) {
                                    if (ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                                        r.setCompte(ami.getNumwhatsapp());
                                        if (ami.getMessagesWhatsapp()) {
                                            r.setEstenvoyerpar("WhatsApp");
                                        }
                                    }
                                } else {
                                    r.setCompte(ami.getEmail());
                                    if (ami.getMessagesEmail()) {
                                        r.setEstenvoyerpar("email");
                                    }
                                }
                            } else if (ami.getCreerpar().equals("téléphone")) {
                                if ((ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals(""))) {
                                    r.setCompte(ami.getNumwhatsapp());
                                    if (ami.getMessagesWhatsapp()) {
                                        r.setEstenvoyerpar("WhatsApp");
                                    }
                                } else if ((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && (ami.getEmail() != null && !ami.getEmail().equals("")) && !ami.getEmail().endsWith("@newsportal.example")) {
                                    r.setCompte(ami.getEmail());
                                    if (ami.getMessagesEmail()) {
                                        r.setEstenvoyerpar("email");

                                    }
                                } else if ((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && (ami.getEmail() == null || ami.getEmail().equals("") || ami.getEmail().endsWith("@newsportal.example"))) {
                                    r.setCompte(ami.getUsername());
                                }
                            }
                            // Numbered 2.
                            r.setNumrecommandation(2L);

                            recommandationRepository.save(r);
                            this.param = param + 1L;

                        } catch (Exception e) {
                            // Only the message and username are printed; nothing is recorded
                            // through bugsCronService here.
                            System.out.println(e.getMessage());

                            System.out.println("Compte :" + ami.getUsername());
                        }
                    }
                }
            }
        }
    }



    /**
     * Slot-2 reselection at 09:02 GMT for readers with no row since 08:33 GMT, done the same way
     * as the slot-1 pass.
     */
    @Transactional
    @Scheduled(cron = "0 2 9 * * *",zone = "GMT")

    //Relancer une 2ème fois la selection des articles
    public  void RelancerSelectionnerSecondEnvoi(){

        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();
        if (!amis.isEmpty()) {
            List<Long>idsAmis=new ArrayList<>();
            for(Auteur ami:amis){
                idsAmis.add(ami.getId());
            }

            if (!idsAmis.isEmpty()) {
                //trouver les ids amis ayant déjà des recom depuis la premiere sélection
                LocalDateTime localDateTime=LocalDateTime.now();
                // 08:33:00 today, read as GMT, lies before the 08:52 selection; at 09:02 the
                // window is 08:33 to 09:02 when the JVM zone is GMT.
                Date debut=Date.from(localDateTime.withHour(8).withMinute(33).withSecond(0).atZone(ZoneId.of("GMT")).toInstant());
                Date fin=Date.from(localDateTime.atZone(ZoneId.of("GMT")).toInstant());

                List<Long>amisIdsRecom=recommandationRepository.findAmisIdsByDateBetween(debut,fin);

                //calculer la liste des amis pas encore recommandés
                idsAmis=idsAmis.stream().filter(a->!amisIdsRecom.contains(a)).collect(Collectors.toList());
                // Remaining readers are reloaded by id and passed to reSelectionnerSecondenvoi.
                if(!idsAmis.isEmpty()){
                    List<Auteur>amisNonRecom=auteurRepository.findAllById(idsAmis);
                    if(!amisNonRecom.isEmpty()){
                        reSelectionnerSecondenvoi(amisNonRecom);
                    }
                }
            }
        }
    }

    /**
     * Third slot-2 selection pass at 09:17 GMT, same window start.
     */
    @Transactional
    @Scheduled(cron = "0 17 9 * * *",zone = "GMT")

    //Relancer une 3ème fois la selection des articles
    public void RelancerEncoreSelectionnerSecondEnvoi(){

        RelancerSelectionnerSecondEnvoi();
    }


    /**
     * Fourth slot-2 pass at 09:52 GMT with the outer catch that records failures.
     */
    @Transactional
    @Scheduled(cron = "0 52 9 * * *",zone = "GMT")
    //Relancer une quatrième fois la selection des articles

    public void RelancerEncre2SelectionnerSecondEnvoi(){
        try {
            RelancerSelectionnerSecondEnvoi();
        }
        catch (Exception e){
            System.out.println("----------------------------------------------------");

            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron de la 2ème sélection de recommandation",e.getMessage());
        }
    }




    //Envoyer les articles pour la deuxième fois

    @Transactional
    @Scheduled(cron = "0 57 8 * * *",zone = "GMT")
    public void EnvoyerSecondEnvoi() throws MessagingException, IOException, ParseException {

        // First slot-2 sender at 08:57 GMT: every unsent row numbered 2, from any day.
        List<Recommandation> recommandations = recommandationRepository.findByEstenvoyerAndNumrecommandation(false,2L);
        if (!recommandations.isEmpty()) {
            EnvoyerRecommandations(recommandations,2);
        }
    }


    /**
     * Second slot-2 send at 09:07 GMT, after the 09:02 reselection.
     */
    @Transactional
    @Scheduled(cron = "0 7 9 * * *",zone = "GMT")
    public void EnvoyerEncoreSecondEnvoi() throws MessagingException, IOException, ParseException {

        EnvoyerSecondEnvoi();

    }

    /**
     * Third slot-2 send at 09:22 GMT, after the 09:17 reselection.
     */
    @Transactional
    @Scheduled(cron = "0 22 9 * * *",zone = "GMT")
    public void EnvoyerEncore2SecondEnvoi() throws MessagingException, IOException, ParseException {

        EnvoyerSecondEnvoi();

    }


    /**
     * Last slot-2 send at 09:57 GMT, after the 09:52 reselection, with the outer catch.
     */
    @Transactional
    @Scheduled(cron = "0 57 9 * * *",zone = "GMT")
    public void EnvoyerEncore3SecondEnvoi() {
        try {
            EnvoyerSecondEnvoi();
        }
        catch (Exception e){
            System.out.println("----------------------------------------------------");

            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron du second envoi de recommandation",e.getMessage());
        }

    }

    /**
     * First slot-3 refresh at 10:30 GMT; window from 05:30.
     */
    @Transactional
    @Scheduled(cron = "0 30 10 * * *",zone = "GMT")

    public void MettreAjourArticlesPublies1Recom3() throws ParseException {
        getArticlesPubliesdernieres5heures();
    }


    /**
     * Second slot-3 refresh at 11:15 GMT; window from 06:15.
     */
    @Transactional
    @Scheduled(cron = "0 15 11 * * *",zone = "GMT")
    public void MettreAjourArticlesPublies2Recom3() throws ParseException {
        getArticlesPubliesdernieres5heures();
    }

    /**
     * Last slot-3 refresh at 11:25 GMT, five minutes before SélectionnerTroisiemeEnvoi.
     */
    @Transactional
    @Scheduled(cron = "0 25 11 * * *",zone = "GMT")
    public void MettreAjourArticlesPublies3Recom3() throws ParseException {

        getArticlesPubliesdernieres5heures();

    }


    /**
     * Main slot-3 selection at 11:30 GMT, the same steps as the slot-2 selection but numbered 3;
     * it also prints the article link while searching.
     */
    @Transactional
    @Scheduled(cron = "0 30 11 * * *",zone = "GMT")
    public void SélectionnerTroisiemeEnvoi() {

        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();
        if (!amis.isEmpty()) {
            HashSet<String> centresinterets = new HashSet<>();
            for (Auteur ami : amis) {
                centresinterets.addAll(ami.getCentresdinterets());
            }

            List<String> centresinteretsList = new ArrayList<>(centresinterets);
            // Météo and Horoscope excluded.
            centresinteretsList=centresinteretsList.stream().filter(c->!c.equals("Météo") && !c.equals("Horoscope")).collect(Collectors.toList());
            List<ArticlePublierWordpress> articles = articlePublierWordpressRepository.findByCategorieInOrderByDateDesc(centresinteretsList);
            if (!articles.isEmpty()) {

                for (Auteur ami : amis) {
                    List<ArticlePublierWordpress> articlesami = articles.stream().filter(a -> ami.getCentresdinterets().contains(a.getCategorie())).collect(Collectors.toList());

                    //tri par date décroissante des articles
                    Collections.sort(articlesami,Comparator.comparing(ArticlePublierWordpress::getDate).reversed());
                    if (!articlesami.isEmpty()) {

                        //selection de l'article recommandé
                        ArticlePublierWordpress articlePublierWordpress = new ArticlePublierWordpress();

                        //chercher le premier article publié qui n'as pas produit de recommandation
                        for (int i = 0; i < articlesami.size(); i++) {

                            ArticlePublierWordpress a = articlesami.get(i);

                            // Existence check across all slots and days for this reader.
                            Boolean dejaRecommande = recommandationRepository.existsByLienarticleAndAuteurid(a.getLink(), ami.getId());

                            // Until a match is found this prints the empty article's null link; it
                            // is console output only.
                            System.out.println("lien de l'article : "+articlePublierWordpress.getLink());
                            if (dejaRecommande == false) {
                                articlePublierWordpress = a;
                                System.out.println("lien de l'article : "+articlePublierWordpress.getLink());
                                break;
                            }



                        }

                        try {
                            // Prints the chosen link, null when no article qualified, in which
                            // case the split below throws.
                            System.out.println("lien de l'article : "+articlePublierWordpress.getLink());
                            // Counter resync.
                            Recommandation recommandationMemeParametre = recommandationRepository.findByParametre(param);
                            if (recommandationMemeParametre != null) {
                                Recommandation derniereRecommandation = recommandationRepository.findFirstByOrderByIdDesc();
                                this.param = derniereRecommandation.getParametre() + 1L;

                            }

                            String lienRecommandation = "https://lk.newsportal.example/?p=";

                            lienRecommandation = lienRecommandation + (articlePublierWordpress.getLink().split("newsportal.example/"))[1];
                            lienRecommandation = lienRecommandation + this.param;

                            Recommandation r = new Recommandation();
                            //Ajout du parametre
                            r.setParametre(param);
                            r.setCategoriearticle(articlePublierWordpress.getCategorie());
                            r.setLienrecommandation(lienRecommandation);
                            r.setAuteurid(ami.getId());
                            r.setEstenvoyer(false);
                            r.setEstcliquer(false);
                            r.setLienarticle(articlePublierWordpress.getLink());
                            r.setTitrearticle(articlePublierWordpress.getTitle());
                            r.setNomami(ami.getFirst_name());

                            // Routing as in the other selectors.
                            if (ami.getCreerpar().equals("email") && ami.getTelephone() != null && !ami.getTelephone().equals("")) {
                                if ((ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals(""))) {
                                    if (ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                                        r.setCompte(ami.getNumwhatsapp());
                                        if (ami.getMessagesWhatsapp()) {
                                            r.setEstenvoyerpar("WhatsApp");
                                        }
                                    }
                                } else {
                                    r.setCompte(ami.getEmail());
                                    if (ami.getMessagesEmail()) {
                                        r.setEstenvoyerpar("email");
                                    }
                                }
                            } else if (ami.getCreerpar().equals("téléphone")) {
                                if ((ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals(""))) {
                                    r.setCompte(ami.getNumwhatsapp());
                                    if (ami.getMessagesWhatsapp()) {
                                        r.setEstenvoyerpar("WhatsApp");
                                    }
                                } else if ((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && (ami.getEmail() != null && !ami.getEmail().equals("")) && !ami.getEmail().endsWith("@newsportal.example")) {
                                    r.setCompte(ami.getEmail());
                                    if (ami.getMessagesEmail()) {
                                        r.setEstenvoyerpar("email");

                                    }
                                } else if ((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && (ami.getEmail() == null || ami.getEmail().equals("") || ami.getEmail().endsWith("@newsportal.example"))) {
                                    r.setCompte(ami.getUsername());
                                }
                            }
                            // Numbered 3 for EnvoyerTroisiemeEnvoi.
                            r.setNumrecommandation(3L);

                            recommandationRepository.save(r);
                            // Advance the counter.
                            this.param = param + 1L;

                        } catch (Exception e) {
                            System.out.println(e.getMessage());

                            System.out.println("Compte :" + ami.getUsername());
                        }
                    }
                }
            }
        }
    }

    /**
     * Slot-3 selection for the given readers, the same as reSelectionnerSecondenvoi but numbered 3
     * and without the link printing of the main slot-3 run.
     */
    public void reSelectionnerTroisiemeenvoi(List<Auteur> amis) {

        if (!amis.isEmpty()) {
            HashSet<String> centresinterets = new HashSet<>();
            for (Auteur ami : amis) {
                centresinterets.addAll(ami.getCentresdinterets());
            }

            List<String> centresinteretsList = new ArrayList<>(centresinterets);
            // Météo and Horoscope excluded.
            centresinteretsList=centresinteretsList.stream().filter(c->!c.equals("Météo") && !c.equals("Horoscope")).collect(Collectors.toList());
            List<ArticlePublierWordpress> articles = articlePublierWordpressRepository.findByCategorieInOrderByDateDesc(centresinteretsList);
            if (!articles.isEmpty()) {

                for (Auteur ami : amis) {
                    List<ArticlePublierWordpress> articlesami = articles.stream().filter(a -> ami.getCentresdinterets().contains(a.getCategorie())).collect(Collectors.toList());

                    //tri par date décroissante des articles
                    Collections.sort(articlesami,Comparator.comparing(ArticlePublierWordpress::getDate).reversed());
                    if (!articlesami.isEmpty()) {

                        //selection de l'article recommandé
                        ArticlePublierWordpress articlePublierWordpress = new ArticlePublierWordpress();

                        //chercher le premier article publié qui n'as pas produit de recommandation
                        for (int i = 0; i < articlesami.size(); i++) {

                            ArticlePublierWordpress a = articlesami.get(i);

                            // Any earlier row for this link and reader, whatever its slot,
                            // disqualifies the article.
                            Boolean dejaRecommande = recommandationRepository.existsByLienarticleAndAuteurid(a.getLink(), ami.getId());

                            if (dejaRecommande == false) {
                                articlePublierWordpress = a;
                                break;
                            }

                        }


                        try {
                            // Counter resync.
                            Recommandation recommandationMemeParametre = recommandationRepository.findByParametre(param);
                            if (recommandationMemeParametre != null) {
                                Recommandation derniereRecommandation = recommandationRepository.findFirstByOrderByIdDesc();
                                this.param = derniereRecommandation.getParametre() + 1L;

                            }

                            String lienRecommandation = "https://lk.newsportal.example/?p=";

                            lienRecommandation = lienRecommandation + (articlePublierWordpress.getLink().split("newsportal.example/"))[1];
                            lienRecommandation = lienRecommandation + this.param;

                            Recommandation r = new Recommandation();
                            //Ajout du parametre
                            r.setParametre(param);
                            r.setCategoriearticle(articlePublierWordpress.getCategorie());
                            r.setLienrecommandation(lienRecommandation);
                            r.setAuteurid(ami.getId());
                            r.setEstenvoyer(false);
                            r.setEstcliquer(false);
                            r.setLienarticle(articlePublierWordpress.getLink());
                            r.setTitrearticle(articlePublierWordpress.getTitle());
                            r.setNomami(ami.getFirst_name());

                            // Routing as in the other selectors.
                            if (ami.getCreerpar().equals("email") && ami.getTelephone() != null && !ami.getTelephone().equals("")) {
                                if ((ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals(""))) {
                                    if (ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                                        r.setCompte(ami.getNumwhatsapp());
                                        if (ami.getMessagesWhatsapp()) {
                                            r.setEstenvoyerpar("WhatsApp");
                                        }
                                    }
                                } else {
                                    r.setCompte(ami.getEmail());
                                    if (ami.getMessagesEmail()) {
                                        r.setEstenvoyerpar("email");
                                    }
                                }
                            } else if (ami.getCreerpar().equals("téléphone")) {
                                if ((ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals(""))) {
                                    r.setCompte(ami.getNumwhatsapp());
                                    if (ami.getMessagesWhatsapp()) {
                                        r.setEstenvoyerpar("WhatsApp");
                                    }
                                } else if ((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && (ami.getEmail() != null && !ami.getEmail().equals("")) && !ami.getEmail().endsWith("@newsportal.example")) {
                                    r.setCompte(ami.getEmail());
                                    if (ami.getMessagesEmail()) {
                                        r.setEstenvoyerpar("email");

                                    }
                                } else if ((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && (ami.getEmail() == null || ami.getEmail().equals("") || ami.getEmail().endsWith("@newsportal.example"))) {
                                    r.setCompte(ami.getUsername());
                                }
                            }
                            // Numbered 3.
                            r.setNumrecommandation(3L);

                            recommandationRepository.save(r);
                            // Advance the counter.
                            this.param = param + 1L;

                        } catch (Exception e) {
                            System.out.println(e.getMessage());

                            System.out.println("Compte :" + ami.getUsername());
                        }
                    }
                }
            }
        }
    }


    /**
     * Slot-3 reselection at 11:40 GMT for readers without a row since 11:11 GMT.
     */
    @Transactional
    @Scheduled(cron = "0 40 11 * * *",zone = "GMT")
    //Relancer une 2ème fois la selection des articles
    public  void RelancerSelectionnerTroisiemeEnvoi(){

        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();
        if (!amis.isEmpty()) {
            List<Long>idsAmis=new ArrayList<>();
            for(Auteur ami:amis){
                idsAmis.add(ami.getId());
            }

            if (!idsAmis.isEmpty()) {
                //trouver les ids amis ayant déjà des recom depuis la premiere sélection
                LocalDateTime localDateTime=LocalDateTime.now();
                // 11:11 lies just before the 11:30 selection.
                Date debut=Date.from(localDateTime.withHour(11).withMinute(11).withSecond(0).atZone(ZoneId.of("GMT")).toInstant());
                // The end is the current wall clock read as GMT; with a GMT JVM zone an 11:40 run
                // covers 11:11 to 11:40.
                Date fin=Date.from(localDateTime.atZone(ZoneId.of("GMT")).toInstant());

                List<Long>amisIdsRecom=recommandationRepository.findAmisIdsByDateBetween(debut,fin);

                //calculer la liste des amis pas encore recommandés
                idsAmis=idsAmis.stream().filter(a->!amisIdsRecom.contains(a)).collect(Collectors.toList());
                // Remaining readers are reloaded and passed to reSelectionnerTroisiemeenvoi.
                if(!idsAmis.isEmpty()){
                    List<Auteur>amisNonRecom=auteurRepository.findAllById(idsAmis);
                    if(!amisNonRecom.isEmpty()){
                        reSelectionnerTroisiemeenvoi(amisNonRecom);
                    }
                }
            }
        }
    }


    /**
     * Third slot-3 pass at 11:55 GMT, same window start.
     */
    @Transactional
    @Scheduled(cron = "0 55 11 * * *",zone = "GMT")
    //Relancer une 3ème fois la selection des articles

    public void RelancerEncoreSelectionnerTroisiemeEnvoi(){

        RelancerSelectionnerTroisiemeEnvoi();
    }




    /**
     * Fourth slot-3 pass at 12:30 GMT with the outer catch.
     */
    @Transactional
    @Scheduled(cron = "0 30 12 * * *",zone = "GMT")
    //Relancer une quatrième fois la selection des articles

    public void RelancerEncre2SelectionnerTroisiemeEnvoi(){
        try {
            RelancerSelectionnerTroisiemeEnvoi();
        }
        catch (Exception e){
            System.out.println("----------------------------------------------------");

            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron de la 3ème sélection de recommandation",e.getMessage());
        }
    }




    //Envoyer les articles pour la troisième fois


    @Transactional
    @Scheduled(cron = "0 35 11 * * *",zone = "GMT")

    public void EnvoyerTroisiemeEnvoi() throws MessagingException, IOException, ParseException {

        // First slot-3 sender at 11:35 GMT for unsent rows numbered 3 from any day.
        List<Recommandation> recommandations = recommandationRepository.findByEstenvoyerAndNumrecommandation(false,3L);
        if (!recommandations.isEmpty()) {
           EnvoyerRecommandations(recommandations,3);
        }
    }


    /**
     * Second slot-3 send at 11:45 GMT, after the 11:40 reselection.
     */
    @Transactional
    @Scheduled(cron = "0 45 11 * * *",zone = "GMT")
    public void EnvoyerEncoreTroisiemeEnvoi() throws MessagingException, IOException, ParseException {

        EnvoyerTroisiemeEnvoi();

    }

    /**
     * Third slot-3 send at 12:00 GMT, after the 11:55 reselection.
     */
    @Transactional
    @Scheduled(cron = "0 0 12 * * *",zone = "GMT")
    public void EnvoyerEncore2TroisiemeEnvoi() throws MessagingException, IOException, ParseException {

        EnvoyerTroisiemeEnvoi();

    }


    /**
     * Last slot-3 send at 12:35 GMT, after the 12:30 reselection, with the outer catch.
     */
    @Transactional
    @Scheduled(cron = "0 35 12 * * *",zone = "GMT")
    public void EnvoyerEncore3TroisiemeEnvoi() {
        try {
            EnvoyerTroisiemeEnvoi();
        }
        catch (Exception e){
            System.out.println("----------------------------------------------------");

            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron du 3ème envoi de recommandation",e.getMessage());
        }

    }


    /**
     * First slot-4 refresh at 12:59 GMT; window from 07:59.
     */
    @Transactional
    @Scheduled(cron = "0 59 12 * * *",zone = "GMT")

    public void MettreAjourArticlesPublies1Recom4() throws ParseException {
        getArticlesPubliesdernieres5heures();
    }


    /**
     * Second slot-4 refresh at 13:44 GMT; window from 08:44.
     */
    @Transactional
    @Scheduled(cron = "0 44 13 * * *",zone = "GMT")
    public void MettreAjourArticlesPublies2Recom4() throws ParseException {
        getArticlesPubliesdernieres5heures();
    }

    /**
     * Last slot-4 refresh at 13:54 GMT, five minutes before SélectionnerQuatriemeEnvoi.
     */
    @Transactional
    @Scheduled(cron = "0 54 13 * * *",zone = "GMT")
    public void MettreAjourArticlesPublies3Recom4() throws ParseException {

        getArticlesPubliesdernieres5heures();

    }


    /**
     * Main slot-4 selection at 13:59 GMT, the same steps as the slot-2 selection, numbered 4.
     */
    @Transactional
    @Scheduled(cron = "0 59 13 * * *",zone = "GMT")
    public void SélectionnerQuatriemeEnvoi() {

        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();
        if (!amis.isEmpty()) {
            HashSet<String> centresinterets = new HashSet<>();
            for (Auteur ami : amis) {
                centresinterets.addAll(ami.getCentresdinterets());
            }

            List<String> centresinteretsList = new ArrayList<>(centresinterets);
            // Météo and Horoscope excluded.
            centresinteretsList=centresinteretsList.stream().filter(c->!c.equals("Météo") && !c.equals("Horoscope")).collect(Collectors.toList());
            List<ArticlePublierWordpress> articles = articlePublierWordpressRepository.findByCategorieInOrderByDateDesc(centresinteretsList);
            if (!articles.isEmpty()) {

                for (Auteur ami : amis) {
                    List<ArticlePublierWordpress> articlesami = articles.stream().filter(a -> ami.getCentresdinterets().contains(a.getCategorie())).collect(Collectors.toList());

                    //tri par date décroissante des articles
                    Collections.sort(articlesami,Comparator.comparing(ArticlePublierWordpress::getDate).reversed());
                    if (!articlesami.isEmpty()) {

                        //selection de l'article recommandé
                        ArticlePublierWordpress articlePublierWordpress = new ArticlePublierWordpress();

                        //chercher le premier article publié qui n'as pas produit de recommandation
                        for (int i = 0; i < articlesami.size(); i++) {

                            ArticlePublierWordpress a = articlesami.get(i);

                            // Articles already given to this reader in slots 1 to 3, or on earlier
                            // days, are skipped.
                            Boolean dejaRecommande = recommandationRepository.existsByLienarticleAndAuteurid(a.getLink(), ami.getId());

                            if (dejaRecommande == false) {
                                articlePublierWordpress = a;
                                break;
                            }



                        }

                        // Per-reader try; a failure skips only that reader.
                        try {
                            // Counter resync.
                            Recommandation recommandationMemeParametre = recommandationRepository.findByParametre(param);
                            if (recommandationMemeParametre != null) {
                                Recommandation derniereRecommandation = recommandationRepository.findFirstByOrderByIdDesc();
                                this.param = derniereRecommandation.getParametre() + 1L;

                            }

                            String lienRecommandation = "https://lk.newsportal.example/?p=";

                            lienRecommandation = lienRecommandation + (articlePublierWordpress.getLink().split("newsportal.example/"))[1];
                            lienRecommandation = lienRecommandation + this.param;

                            Recommandation r = new Recommandation();
                            //Ajout du parametre
                            r.setParametre(param);
                            r.setCategoriearticle(articlePublierWordpress.getCategorie());
                            r.setLienrecommandation(lienRecommandation);
                            r.setAuteurid(ami.getId());
                            r.setEstenvoyer(false);
                            r.setEstcliquer(false);
                            r.setLienarticle(articlePublierWordpress.getLink());
                            r.setTitrearticle(articlePublierWordpress.getTitle());
                            r.setNomami(ami.getFirst_name());

                            // Routing as in the other selectors.
                            if (ami.getCreerpar().equals("email") && ami.getTelephone() != null && !ami.getTelephone().equals("")) {
                                if ((ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals(""))) {
                                    if (ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                                        r.setCompte(ami.getNumwhatsapp());
                                        if (ami.getMessagesWhatsapp()) {
                                            r.setEstenvoyerpar("WhatsApp");
                                        }
                                    }
                                } else {
                                    r.setCompte(ami.getEmail());
                                    if (ami.getMessagesEmail()) {
                                        r.setEstenvoyerpar("email");
                                    }
                                }
                            } else if (ami.getCreerpar().equals("téléphone")) {
                                if ((ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals(""))) {
                                    r.setCompte(ami.getNumwhatsapp());
                                    if (ami.getMessagesWhatsapp()) {
                                        r.setEstenvoyerpar("WhatsApp");
                                    }
                                } else if ((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && (ami.getEmail() != null && !ami.getEmail().equals("")) && !ami.getEmail().endsWith("@newsportal.example")) {
                                    r.setCompte(ami.getEmail());
                                    if (ami.getMessagesEmail()) {
                                        r.setEstenvoyerpar("email");

                                    }
                                } else if ((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && (ami.getEmail() == null || ami.getEmail().equals("") || ami.getEmail().endsWith("@newsportal.example"))) {
                                    r.setCompte(ami.getUsername());
                                }
                            }
                            // Numbered 4 for EnvoyerQuatriemeEnvoi.
                            r.setNumrecommandation(4L);

                            recommandationRepository.save(r);
                            // Advance the counter.
                            this.param = param + 1L;

                        } catch (Exception e) {
                            System.out.println(e.getMessage());

                            System.out.println("Compte :" + ami.getUsername());
                        }
                    }
                }
            }
        }
    }


    /**
     * Slot-4 selection for the given readers, the same as the slot-2 reselection but numbered 4.
     */
    public void reSelectionnerQuatriemeenvoi(List<Auteur> amis) {

        if (!amis.isEmpty()) {
            HashSet<String> centresinterets = new HashSet<>();
            for (Auteur ami : amis) {
                centresinterets.addAll(ami.getCentresdinterets());
            }

            List<String> centresinteretsList = new ArrayList<>(centresinterets);
            // Météo and Horoscope excluded.
            centresinteretsList=centresinteretsList.stream().filter(c->!c.equals("Météo") && !c.equals("Horoscope")).collect(Collectors.toList());
            List<ArticlePublierWordpress> articles = articlePublierWordpressRepository.findByCategorieInOrderByDateDesc(centresinteretsList);
            if (!articles.isEmpty()) {

                for (Auteur ami : amis) {
                    List<ArticlePublierWordpress> articlesami = articles.stream().filter(a -> ami.getCentresdinterets().contains(a.getCategorie())).collect(Collectors.toList());

                    //tri par date décroissante des articles
                    Collections.sort(articlesami,Comparator.comparing(ArticlePublierWordpress::getDate).reversed());
                    if (!articlesami.isEmpty()) {

                        //selection de l'article recommandé
                        ArticlePublierWordpress articlePublierWordpress = new ArticlePublierWordpress();

                        //chercher le premier article publié qui n'as pas produit de recommandation
                        for (int i = 0; i < articlesami.size(); i++) {

                            ArticlePublierWordpress a = articlesami.get(i);

                            // Existence check across every slot for this reader and link.
                            Boolean dejaRecommande = recommandationRepository.existsByLienarticleAndAuteurid(a.getLink(), ami.getId());

                            if (dejaRecommande == false) {
                                articlePublierWordpress = a;
                                break;
                            }



                        }

                        try {
                            // Counter resync.
                            Recommandation recommandationMemeParametre = recommandationRepository.findByParametre(param);
                            if (recommandationMemeParametre != null) {
                                Recommandation derniereRecommandation = recommandationRepository.findFirstByOrderByIdDesc();
                                this.param = derniereRecommandation.getParametre() + 1L;

                            }

                            String lienRecommandation = "https://lk.newsportal.example/?p=";

                            lienRecommandation = lienRecommandation + (articlePublierWordpress.getLink().split("newsportal.example/"))[1];
                            lienRecommandation = lienRecommandation + this.param;

                            Recommandation r = new Recommandation();
                            //Ajout du parametre
                            r.setParametre(param);
                            r.setCategoriearticle(articlePublierWordpress.getCategorie());
                            r.setLienrecommandation(lienRecommandation);
                            r.setAuteurid(ami.getId());
                            r.setEstenvoyer(false);
                            r.setEstcliquer(false);
                            r.setLienarticle(articlePublierWordpress.getLink());
                            r.setTitrearticle(articlePublierWordpress.getTitle());
                            r.setNomami(ami.getFirst_name());

                            // Routing as in the other selectors.
                            if (ami.getCreerpar().equals("email") && ami.getTelephone() != null && !ami.getTelephone().equals("")) {
                                if ((ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals(""))) {
                                    if (ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                                        r.setCompte(ami.getNumwhatsapp());
                                        if (ami.getMessagesWhatsapp()) {
                                            r.setEstenvoyerpar("WhatsApp");
                                        }
                                    }
                                } else {
                                    r.setCompte(ami.getEmail());
                                    if (ami.getMessagesEmail()) {
                                        r.setEstenvoyerpar("email");
                                    }
                                }
                            } else if (ami.getCreerpar().equals("téléphone")) {
                                if ((ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals(""))) {
                                    r.setCompte(ami.getNumwhatsapp());
                                    if (ami.getMessagesWhatsapp()) {
                                        r.setEstenvoyerpar("WhatsApp");
                                    }
                                } else if ((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && (ami.getEmail() != null && !ami.getEmail().equals("")) && !ami.getEmail().endsWith("@newsportal.example")) {
                                    r.setCompte(ami.getEmail());
                                    if (ami.getMessagesEmail()) {
                                        r.setEstenvoyerpar("email");

                                    }
                                } else if ((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && (ami.getEmail() == null || ami.getEmail().equals("") || ami.getEmail().endsWith("@newsportal.example"))) {
                                    r.setCompte(ami.getUsername());
                                }
                            }
                            // Numbered 4.
                            r.setNumrecommandation(4L);

                            recommandationRepository.save(r);
                            // Advance the counter.
                            this.param = param + 1L;

                        } catch (Exception e) {
                            System.out.println(e.getMessage());

                            System.out.println("Compte :" + ami.getUsername());
                        }
                    }
                }
            }
        }
    }


    /**
     * Slot-4 reselection at 14:09 GMT for readers without a row since 13:40 GMT.
     */
    @Transactional
    @Scheduled(cron = "0 9 14 * * *",zone = "GMT")

    //Relancer une 2ème fois la selection des articles
    public  void RelancerSelectionnerQuatriemeEnvoi(){

        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();
        if (!amis.isEmpty()) {
            List<Long>idsAmis=new ArrayList<>();
            for(Auteur ami:amis){
                idsAmis.add(ami.getId());
            }

            if (!idsAmis.isEmpty()) {
                //trouver les ids amis ayant déjà des recom depuis la premiere sélection
                LocalDateTime localDateTime=LocalDateTime.now();
                // 13:40:00 today, read as GMT, lies before the 13:59 selection.
                Date debut=Date.from(localDateTime.withHour(13).withMinute(40).withSecond(0).atZone(ZoneId.of("GMT")).toInstant());
                Date fin=Date.from(localDateTime.atZone(ZoneId.of("GMT")).toInstant());

                List<Long>amisIdsRecom=recommandationRepository.findAmisIdsByDateBetween(debut,fin);

                //calculer la liste des amis pas encore recommandés
                idsAmis=idsAmis.stream().filter(a->!amisIdsRecom.contains(a)).collect(Collectors.toList());
                // Remaining readers are reloaded and passed to reSelectionnerQuatriemeenvoi.
                if(!idsAmis.isEmpty()){
                    List<Auteur>amisNonRecom=auteurRepository.findAllById(idsAmis);
                    if(!amisNonRecom.isEmpty()){
                        reSelectionnerQuatriemeenvoi(amisNonRecom);
                    }
                }
            }
        }
    }

    /**
     * Third slot-4 pass at 14:24 GMT, same window start.
     */
    @Transactional
    @Scheduled(cron = "0 24 14 * * *",zone = "GMT")

    //Relancer une 3ème fois la selection des articles
    public void RelancerEncoreSelectionnerQuatriemeEnvoi(){

        RelancerSelectionnerQuatriemeEnvoi();
    }


    /**
     * Fourth slot-4 pass at 14:59 GMT with the outer catch.
     */
    @Transactional
    @Scheduled(cron = "0 59 14 * * *",zone = "GMT")
    //Relancer une quatrième fois la selection des articles

    public void RelancerEncre2SelectionnerQuatriemeEnvoi(){
        try {
            RelancerSelectionnerQuatriemeEnvoi();
        }
        catch (Exception e){
            System.out.println("----------------------------------------------------");

            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron de la 4ème sélection de recommandation",e.getMessage());
        }
    }




    //Envoyer les articles pour la quatrieme fois

    @Transactional
    @Scheduled(cron = "0 4 14 * * *",zone = "GMT")
    public void EnvoyerQuatriemeEnvoi() throws MessagingException, IOException, ParseException {

        // First slot-4 sender at 14:04 GMT for unsent rows numbered 4.
        List<Recommandation> recommandations = recommandationRepository.findByEstenvoyerAndNumrecommandation(false,4L);
        if (!recommandations.isEmpty()) {
            EnvoyerRecommandations(recommandations,4);
        }
    }


    /**
     * Second slot-4 send at 14:14 GMT, after the 14:09 reselection.
     */
    @Transactional
    @Scheduled(cron = "0 14 14 * * *",zone = "GMT")
    public void EnvoyerEncoreQuatriemeEnvoi() throws MessagingException, IOException, ParseException {

        EnvoyerQuatriemeEnvoi();

    }

    /**
     * Third slot-4 send at 14:29 GMT, after the 14:24 reselection.
     */
    @Transactional
    @Scheduled(cron = "0 29 14 * * *",zone = "GMT")
    public void EnvoyerEncore2QuatriemeEnvoi() throws MessagingException, IOException, ParseException {

        EnvoyerQuatriemeEnvoi();

    }


    /**
     * Last slot-4 send at 15:04 GMT, after the 14:59 reselection, with the outer catch.
     */
    @Transactional
    @Scheduled(cron = "0 4 15 * * *",zone = "GMT")
    public void EnvoyerEncore3QuatriemeEnvoi() {
        try {
            EnvoyerQuatriemeEnvoi();
        }
        catch (Exception e){
            System.out.println("----------------------------------------------------");

            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron du 4ème envoi de recommandation",e.getMessage());
        }

    }



    /**
     * First slot-5 refresh at 16:04 GMT; window from 11:04.
     */
    @Transactional
    @Scheduled(cron = "0 4 16 * * *",zone = "GMT")

    public void MettreAjourArticlesPublies1Recom5() throws ParseException {
        getArticlesPubliesdernieres5heures();
    }


    /**
     * Second slot-5 refresh at 16:49 GMT; window from 11:49.
     */
    @Transactional
    @Scheduled(cron = "0 49 16 * * *",zone = "GMT")
    public void MettreAjourArticlesPublies2Recom5() throws ParseException {
        getArticlesPubliesdernieres5heures();
    }

    /**
     * Last slot-5 refresh at 16:59 GMT, five minutes before SélectionnerCinquiemeEnvoi.
     */
    @Transactional
    @Scheduled(cron = "0 59 16 * * *",zone = "GMT")
    public void MettreAjourArticlesPublies3Recom5() throws ParseException {

        getArticlesPubliesdernieres5heures();

    }


    /**
     * Main slot-5 selection at 17:04 GMT, the same steps as the slot-2 selection, numbered 5.
     */
    @Transactional
    @Scheduled(cron = "0 4 17 * * *",zone = "GMT")
    public void SélectionnerCinquiemeEnvoi() {

        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();
        if (!amis.isEmpty()) {
            HashSet<String> centresinterets = new HashSet<>();
            for (Auteur ami : amis) {
                centresinterets.addAll(ami.getCentresdinterets());
            }

            List<String> centresinteretsList = new ArrayList<>(centresinterets);
            // Météo and Horoscope excluded.
            centresinteretsList=centresinteretsList.stream().filter(c->!c.equals("Météo") && !c.equals("Horoscope")).collect(Collectors.toList());
            List<ArticlePublierWordpress> articles = articlePublierWordpressRepository.findByCategorieInOrderByDateDesc(centresinteretsList);
            if (!articles.isEmpty()) {

                for (Auteur ami : amis) {
                    List<ArticlePublierWordpress> articlesami = articles.stream().filter(a -> ami.getCentresdinterets().contains(a.getCategorie())).collect(Collectors.toList());

                    //tri par date décroissante des articles
                    Collections.sort(articlesami,Comparator.comparing(ArticlePublierWordpress::getDate).reversed());
                    if (!articlesami.isEmpty()) {

                        //selection de l'article recommandé
                        ArticlePublierWordpress articlePublierWordpress = new ArticlePublierWordpress();

                        //chercher le premier article publié qui n'as pas produit de recommandation
                        for (int i = 0; i < articlesami.size(); i++) {

                            ArticlePublierWordpress a = articlesami.get(i);

                            // Articles already given to this reader in slots 1 to 4, or on earlier
                            // days, are skipped.
                            Boolean dejaRecommande = recommandationRepository.existsByLienarticleAndAuteurid(a.getLink(), ami.getId());

                            if (dejaRecommande == false) {
                                articlePublierWordpress = a;
                                break;
                            }



                        }

                        // Per-reader try; a failure skips only that reader.
                        try {
                            // Counter resync.
                            Recommandation recommandationMemeParametre = recommandationRepository.findByParametre(param);
                            if (recommandationMemeParametre != null) {
                                Recommandation derniereRecommandation = recommandationRepository.findFirstByOrderByIdDesc();
                                this.param = derniereRecommandation.getParametre() + 1L;

                            }

                            String lienRecommandation = "https://lk.newsportal.example/?p=";

                            lienRecommandation = lienRecommandation + (articlePublierWordpress.getLink().split("newsportal.example/"))[1];
                            lienRecommandation = lienRecommandation + this.param;

                            Recommandation r = new Recommandation();
                            //Ajout du parametre
                            r.setParametre(param);
                            r.setCategoriearticle(articlePublierWordpress.getCategorie());
                            r.setLienrecommandation(lienRecommandation);
                            r.setAuteurid(ami.getId());
                            r.setEstenvoyer(false);
                            r.setEstcliquer(false);
                            r.setLienarticle(articlePublierWordpress.getLink());
                            r.setTitrearticle(articlePublierWordpress.getTitle());
                            r.setNomami(ami.getFirst_name());

                            // Routing as in the other selectors.
                            if (ami.getCreerpar().equals("email") && ami.getTelephone() != null && !ami.getTelephone().equals("")) {
                                if ((ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals(""))) {
                                    if (ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                                        r.setCompte(ami.getNumwhatsapp());
                                        if (ami.getMessagesWhatsapp()) {
                                            r.setEstenvoyerpar("WhatsApp");
                                        }
                                    }
                                } else {
                                    r.setCompte(ami.getEmail());
                                    if (ami.getMessagesEmail()) {
                                        r.setEstenvoyerpar("email");
                                    }
                                }
                            } else if (ami.getCreerpar().equals("téléphone")) {
                                if ((ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals(""))) {
                                    r.setCompte(ami.getNumwhatsapp());
                                    if (ami.getMessagesWhatsapp()) {
                                        r.setEstenvoyerpar("WhatsApp");
                                    }
                                } else if ((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && (ami.getEmail() != null && !ami.getEmail().equals("")) && !ami.getEmail().endsWith("@newsportal.example")) {
                                    r.setCompte(ami.getEmail());
                                    if (ami.getMessagesEmail()) {
                                        r.setEstenvoyerpar("email");

                                    }
                                } else if ((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && (ami.getEmail() == null || ami.getEmail().equals("") || ami.getEmail().endsWith("@newsportal.example"))) {
                                    r.setCompte(ami.getUsername());
                                }
                            }
                            // Numbered 5 for EnvoyerCinquiemeEnvoi.
                            r.setNumrecommandation(5L);

                            recommandationRepository.save(r);
                            // Advance the counter.
                            this.param = param + 1L;

                        } catch (Exception e) {
                            System.out.println(e.getMessage());

                            System.out.println("Compte :" + ami.getUsername());
                        }
                    }
                }
            }
        }
    }

    /**
     * Slot-5 selection for the given readers, the same as the slot-2 reselection but numbered 5.
     */
    public void reSelectionnerCinquiemeenvoi(List<Auteur> amis) {

        if (!amis.isEmpty()) {
            HashSet<String> centresinterets = new HashSet<>();
            for (Auteur ami : amis) {
                centresinterets.addAll(ami.getCentresdinterets());
            }

            List<String> centresinteretsList = new ArrayList<>(centresinterets);
            // Météo and Horoscope excluded.
            centresinteretsList=centresinteretsList.stream().filter(c->!c.equals("Météo") && !c.equals("Horoscope")).collect(Collectors.toList());
            List<ArticlePublierWordpress> articles = articlePublierWordpressRepository.findByCategorieInOrderByDateDesc(centresinteretsList);
            if (!articles.isEmpty()) {

                for (Auteur ami : amis) {
                    List<ArticlePublierWordpress> articlesami = articles.stream().filter(a -> ami.getCentresdinterets().contains(a.getCategorie())).collect(Collectors.toList());

                    //tri par date décroissante des articles
                    Collections.sort(articlesami,Comparator.comparing(ArticlePublierWordpress::getDate).reversed());
                    if (!articlesami.isEmpty()) {

                        //selection de l'article recommandé
                        ArticlePublierWordpress articlePublierWordpress = new ArticlePublierWordpress();

                        //chercher le premier article publié qui n'as pas produit de recommandation
                        for (int i = 0; i < articlesami.size(); i++) {

                            ArticlePublierWordpress a = articlesami.get(i);

                            // Existence check across every slot for this reader and link.
                            Boolean dejaRecommande = recommandationRepository.existsByLienarticleAndAuteurid(a.getLink(), ami.getId());

                            if (dejaRecommande == false) {
                                articlePublierWordpress = a;
                                break;
                            }



                        }

                        try {
                            // Counter resync.
                            Recommandation recommandationMemeParametre = recommandationRepository.findByParametre(param);
                            if (recommandationMemeParametre != null) {
                                Recommandation derniereRecommandation = recommandationRepository.findFirstByOrderByIdDesc();
                                this.param = derniereRecommandation.getParametre() + 1L;

                            }

                            String lienRecommandation = "https://lk.newsportal.example/?p=";

                            lienRecommandation = lienRecommandation + (articlePublierWordpress.getLink().split("newsportal.example/"))[1];
                            lienRecommandation = lienRecommandation + this.param;

                            Recommandation r = new Recommandation();
                            //Ajout du parametre
                            r.setParametre(param);
                            r.setCategoriearticle(articlePublierWordpress.getCategorie());
                            r.setLienrecommandation(lienRecommandation);
                            r.setAuteurid(ami.getId());
                            r.setEstenvoyer(false);
                            r.setEstcliquer(false);
                            r.setLienarticle(articlePublierWordpress.getLink());
                            r.setTitrearticle(articlePublierWordpress.getTitle());
                            r.setNomami(ami.getFirst_name());

                            // Routing as in the other selectors.
                            if (ami.getCreerpar().equals("email") && ami.getTelephone() != null && !ami.getTelephone().equals("")) {
                                if ((ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals(""))) {
                                    if (ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("")) {
                                        r.setCompte(ami.getNumwhatsapp());
                                        if (ami.getMessagesWhatsapp()) {
                                            r.setEstenvoyerpar("WhatsApp");
                                        }
                                    }
                                } else {
                                    r.setCompte(ami.getEmail());
                                    if (ami.getMessagesEmail()) {
                                        r.setEstenvoyerpar("email");
                                    }
                                }
                            } else if (ami.getCreerpar().equals("téléphone")) {
                                if ((ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals(""))) {
                                    r.setCompte(ami.getNumwhatsapp());
                                    if (ami.getMessagesWhatsapp()) {
                                        r.setEstenvoyerpar("WhatsApp");
                                    }
                                } else if ((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && (ami.getEmail() != null && !ami.getEmail().equals("")) && !ami.getEmail().endsWith("@newsportal.example")) {
                                    r.setCompte(ami.getEmail());
                                    if (ami.getMessagesEmail()) {
                                        r.setEstenvoyerpar("email");

                                    }
                                } else if ((ami.getNumwhatsapp() == null || ami.getNumwhatsapp().equals("")) && (ami.getEmail() == null || ami.getEmail().equals("") || ami.getEmail().endsWith("@newsportal.example"))) {
                                    r.setCompte(ami.getUsername());
                                }
                            }
                            // Numbered 5.
                            r.setNumrecommandation(5L);

                            recommandationRepository.save(r);
                            // Advance the counter.
                            this.param = param + 1L;

                        } catch (Exception e) {
                            System.out.println(e.getMessage());

                            System.out.println("Compte :" + ami.getUsername());
                        }
                    }
                }
            }
        }
    }




    /**
     * Slot-5 reselection at 17:14 GMT for readers without a row since 16:45 GMT.
     */
    @Transactional
    @Scheduled(cron = "0 14 17 * * *",zone = "GMT")

    //Relancer une 2ème fois la selection des articles
    public  void RelancerSelectionnerCinquiemeEnvoi(){

        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();
        if (!amis.isEmpty()) {
            List<Long>idsAmis=new ArrayList<>();
            for(Auteur ami:amis){
                idsAmis.add(ami.getId());
            }

            if (!idsAmis.isEmpty()) {
                //trouver les ids amis ayant déjà des recom depuis la premiere sélection
                LocalDateTime localDateTime=LocalDateTime.now();
                // 16:45:00 today, read as GMT, lies before the 17:04 selection.
                Date debut=Date.from(localDateTime.withHour(16).withMinute(45).withSecond(0).atZone(ZoneId.of("GMT")).toInstant());
                Date fin=Date.from(localDateTime.atZone(ZoneId.of("GMT")).toInstant());

                List<Long>amisIdsRecom=recommandationRepository.findAmisIdsByDateBetween(debut,fin);

                //calculer la liste des amis pas encore recommandés
                idsAmis=idsAmis.stream().filter(a->!amisIdsRecom.contains(a)).collect(Collectors.toList());
                // Remaining readers are reloaded and passed to reSelectionnerCinquiemeenvoi.
                if(!idsAmis.isEmpty()){
                    List<Auteur>amisNonRecom=auteurRepository.findAllById(idsAmis);
                    if(!amisNonRecom.isEmpty()){
                        reSelectionnerCinquiemeenvoi(amisNonRecom);
                    }
                }
            }
        }
    }

    /**
     * Third slot-5 pass at 17:29 GMT, same window start.
     */
    @Transactional
    @Scheduled(cron = "0 29 17 * * *",zone = "GMT")

    //Relancer une 3ème fois la selection des articles
    public void RelancerEncoreSelectionnerCinquiemeEnvoi(){

        RelancerSelectionnerCinquiemeEnvoi();
    }


    /**
     * Fourth slot-5 pass at 18:04 GMT with the outer catch.
     */
    @Transactional
    @Scheduled(cron = "0 4 18 * * *",zone = "GMT")
    //Relancer une quatrième fois la selection des articles

    public void RelancerEncre2SelectionnerCinquiemeEnvoi(){
        try {
            RelancerSelectionnerCinquiemeEnvoi();
        }
        catch (Exception e){
            System.out.println("----------------------------------------------------");

            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron de la 5ème sélection de recommandation",e.getMessage());
        }
    }




    //Envoyer les articles pour la cinquième fois

    @Transactional
    @Scheduled(cron = "0 9 17 * * *",zone = "GMT")
    public void EnvoyerCinquiemeEnvoi() throws MessagingException, IOException, ParseException {

        // First slot-5 sender at 17:09 GMT for unsent rows numbered 5.
        List<Recommandation> recommandations = recommandationRepository.findByEstenvoyerAndNumrecommandation(false,5L);
        if (!recommandations.isEmpty()) {
            EnvoyerRecommandations(recommandations,5);
        }
    }


    /**
     * Second slot-5 send at 17:19 GMT, after the 17:14 reselection.
     */
    @Transactional
    @Scheduled(cron = "0 19 17 * * *",zone = "GMT")
    public void EnvoyerEncoreCinquiemeEnvoi() throws MessagingException, IOException, ParseException {

        EnvoyerCinquiemeEnvoi();

    }

    /**
     * Third slot-5 send at 17:34 GMT, after the 17:29 reselection.
     */
    @Transactional
    @Scheduled(cron = "0 34 17 * * *",zone = "GMT")
    public void EnvoyerEncore2CinquiemeEnvoi() throws MessagingException, IOException, ParseException {

        EnvoyerCinquiemeEnvoi();

    }


    /**
     * Last slot-5 send at 18:09 GMT, after the 18:04 reselection, with the outer catch; the next
     * jobs are the evening weather refreshes from 22:50.
     */
    @Transactional
    @Scheduled(cron = "0 9 18 * * *",zone = "GMT")
    public void EnvoyerEncore3CinquiemeEnvoi() {
        try {
            EnvoyerCinquiemeEnvoi();
        }
        catch (Exception e){
            System.out.println("----------------------------------------------------");

            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron du 5ème envoi de recommandation",e.getMessage());
        }

    }
}
