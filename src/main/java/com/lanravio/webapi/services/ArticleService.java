/*
 * Keeps contributor articles in step with WordPress sites: it stores uploaded media on local disk,
 * persists Article rows, and talks to the WordPress REST API of the site named by each article's
 * sousdomaine. PublierArticles sends articles awaiting validation as WordPress drafts with their
 * media and records the returned post ID in wordpressID. VerifValidation later reads that ID to
 * poll each post and map its WordPress status back onto the local status, awarding points and
 * sending one SMS on first publication. Two import methods copy published posts of the SN site
 * into ArticlePublierWordpress rows and download their thumbnails. The remaining methods create,
 * edit, delete and list articles, attaching a Content-Length header computed from a separate
 * Jackson serialization.
 */
package com.lanravio.webapi.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanravio.webapi.LesDTOs.ArticleAuteur;
import com.lanravio.webapi.LesDTOs.ArticleBrouillon;
import com.lanravio.webapi.LesDTOs.ArticleEnCoursDeValidation;
import com.lanravio.webapi.LesDTOs.ArticleRejete;
import com.lanravio.webapi.LesDTOs.ArticleValide;
import com.lanravio.webapi.LesDTOs.ArticleWP;
import com.lanravio.webapi.LesDTOs.AuteurSMS;
import com.lanravio.webapi.LesDTOs.MediaWP;
import com.lanravio.webapi.dto.ArticleDto;
import com.lanravio.webapi.dto.ArticleWordpress;
import com.lanravio.webapi.entities.Article;
import com.lanravio.webapi.entities.ArticlePublierWordpress;
import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.Categorie;
import com.lanravio.webapi.enumeration.SubdomainsPaysEnum;
import com.lanravio.webapi.mapstruct.ArticleMapper;
import com.lanravio.webapi.repositories.ArticlePublierWordpressRepository;
import com.lanravio.webapi.repositories.ArticleRepository;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.CategorieRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import net.coobird.thumbnailator.Thumbnails;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring singleton: every field below is shared by all scheduled runs and request threads, and
 * none of it is modified after injection.
 */
@Service
public class ArticleService {

    /**
     * Directory that Files.copy and Files.deleteIfExists resolve stored file names against; it is
     * the same directory as imagesPath, which is used where a plain string path is built.
     */
    private final Path root = Paths.get("/home/webuser/app.site.example/Uploads");
    private final Path root82 = Paths.get("/home/webuser/app.site.example/Uploads82");
    private final String imagesPath="/home/webuser/app.site.example/Uploads";
    /**
     * Directory for the 82x82 JPEG copies made by resizeImage; each copy keeps the original's file
     * name, so image and image82 hold the same name for two directories.
     */
    private final String imagesPath82="/home/webuser/app.site.example/Uploads82";
    /**
     * Timestamp pattern embedded in every stored file name; it uses dashes, a space and colons but
     * never "/", which keeps "/" free as the separator in the autresImages list.
     */
    private final String dateFormat = "dd-MM-yyyy HH:mm:ss";

    @Autowired
    private ArticleRepository articleRepository;

    @Autowired
    private AuteurRepository auteurRepository;

    @Autowired
    private PhotoService photoService;

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private SmsService smsService;

    @Autowired
    private BugsCronService bugsCronService;


    @Autowired
    private PointsContributeurService pointsContributeurService;


    @Autowired
    private ArticlePublierWordpressRepository articlePublierWordpressRepository;

    @Autowired
    private ArticleMapper articleMapper;

    @Autowired
    private CategorieRepository categorieRepository;

    /**
     * Local folder for thumbnails downloaded by the two import methods; each is saved under the
     * last segment of its URL, so a repeated name overwrites the earlier file.
     */
    private final String ImagesArticlespubliesPath = "/home/webuser/app.site.example/ImagesArticlespublies";

    /**
     * Credential pair in user:password form, Base64-encoded into a Basic Authorization header for
     * every subdomain other than SN.
     */
    String userPassci = "WP_USER:WP_APPLICATION_PASSWORD_CI";
    /**
     * Credential pair used for the SN subdomain and for the category lookup in PublierArticles.
     */
    String userPass = "WP_USER:WP_APPLICATION_PASSWORD_SN";


    /**
     * Runs at second 0 of every fourth minute (Spring cron with a seconds field), GMT, in one
     * transaction; polls the WordPress post behind each tracked article and rewrites the local
     * status from it.
     */
    @Scheduled(cron = "0 */4 * * * *", zone = "GMT")
    @Transactional
    public void VerifValidation(){

        try {

            // Only these three statuses are polled, so a "Brouillon" article that was never
            // submitted is never queried on WordPress.
            List<String> statusList = new ArrayList<>();
            statusList.add("Validation en cours");
            statusList.add("Validé (en ligne)");
            statusList.add("Rejeté");
            // Articles flagged adesactiver or areactiver are left out of polling entirely,
            // whatever their status.
            List<Article> articles = articleRepository.findByStatusInAndAdesactiverAndAreactiver(statusList, false, false);

            for (int i = 0; i < articles.size(); i++) {

                Long id = articles.get(i).getWordpressID();
                HttpHeaders headers = new HttpHeaders();
                String authHeader ="";
                // Only the SN subdomain gets userPass; every other subdomain, including unknown
                // ones, gets userPassci.
                if(articles.get(i).getSousdomaine().equals(SubdomainsPaysEnum.SN.getSubdomain())){
                    authHeader = "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes());
                }else{
                    authHeader = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());
                }

                headers.set("Authorization", authHeader);
                HttpEntity<Void> requestEntity = new HttpEntity<>(headers);

                try{
                // The _fields filter asks only for status, title and link, which are the only
                // fields read from the reply.
                ResponseEntity<ArticleWordpress> response = restTemplate.exchange(articles.get(i).getSousdomaine()+"/wp-json/wp/v2/posts/"+id+"?_fields=status,title,link", HttpMethod.GET, requestEntity, ArticleWordpress.class);

                ArticleWordpress articleWordpress = response.getBody();
                // A null body leaves the article untouched; any exception inside this try is
                // swallowed per article so the loop moves on to the next one.
                if(articleWordpress !=null){

                    //Gestion des status
                    if (articleWordpress.getStatus().equals("publish")) {
                        // lastStatus keeps the status held before the change; the guard stops a
                        // repeat poll of an online article from overwriting it with "Validé (en
                        // ligne)". A "Rejeté" article seen as published gets lastStatus "Rejeté"
                        // but keeps its status, because only the next branch changes it.
                        if (!articles.get(i).getStatus().equals("Validé (en ligne)")) {
                            articles.get(i).setLastStatus(articles.get(i).getStatus());
                        }
                        if (articles.get(i).getStatus().equals("Validation en cours")) {
                            articles.get(i).setStatus("Validé (en ligne)");
                            articles.get(i).setLink(articleWordpress.getLink());
                            articles.get(i).setDatepublication(new Date());
                            // Titles come back HTML-encoded; only the right single quote and en
                            // dash entities are turned back into plain characters here, others
                            // stay encoded.
                            articles.get(i).setTitre(articleWordpress.getTitle().getRendered().replace("&rsquo;", "'").replace("&#8211;", "-"));

                            //Vérification et attribution des points du contributeur
                            pointsContributeurService.VerifAndAddPointContributeur(articles.get(i).getLink(), articles.get(i).getTitre(), articles.get(i).getAuteurID(), articles.get(i).getStatus());

                            // The smsenvoyer flag makes the SMS a one-time event: it is set right
                            // after sending, so later polls of the same article skip this block;
                            // only SN articles qualify.
                            if(!articles.get(i).getSmsenvoyer() && articles.get(i).getSousdomaine().equals(SubdomainsPaysEnum.SN.getSubdomain())){
                                // The query returns raw Object[] rows; the first row's three
                                // columns are cast to String and passed to AuteurSMS in query
                                // order, and an author with no row gets no SMS and keeps
                                // smsenvoyer false.
                                List<Object[]> result = auteurRepository.findcolonnessmsById(articles.get(i).getAuteurID());
                                if (!result.isEmpty()) {
                                    Object[] row = result.get(0);
                                    AuteurSMS auteurSMS = new AuteurSMS((String) row[0], (String) row[1], (String) row[2]);
                                    System.out.println("-------");
                                    System.out.println(auteurSMS);
                                    System.out.println("-------");
                                    if (auteurSMS != null) {
                                        String telephone = auteurSMS.getUsername();
                                        String lastname = auteurSMS.getLast_name();
                                        String civilite = auteurSMS.getCivilite();
                                        // The author's username is what is passed as the phone
                                        // number, together with the last name, civility and the
                                        // published link.
                                        smsService.EnvoyerSmsValidationArticle(telephone, lastname, civilite, articles.get(i).getLink());
                                        articles.get(i).setSmsenvoyer(true);
                                    }
                                }
                            }
                        }
                    }else if (articleWordpress.getStatus().equals("trash") && !articles.get(i).getStatus().equals("Rejeté")) {
                        // The status test sits in the condition itself, so an article already
                        // rejected is not re-stamped and its lastStatus keeps the earlier value.
                        articles.get(i).setLastStatus(articles.get(i).getStatus());
                        articles.get(i).setStatus("Rejeté");
                    }else if (articleWordpress.getStatus().equals("draft")) {
                        // Re-drafting an online or rejected post sends the article back to
                        // validation, and the publish branch can then promote it again on a later
                        // poll.
                        if(!articles.get(i).getStatus().equals("Validation en cours")){
                            articles.get(i).setLastStatus(articles.get(i).getStatus());
                            articles.get(i).setStatus("Validation en cours");
                        }
                    }

                }

                }catch (Exception e) {

                }
            }
            // Reached only if the loop completes; an exception outside the inner try, such as a
            // null sousdomaine in the subdomain check, skips this save and goes to the outer
            // catch.
            articleRepository.saveAll(articles);
        } catch (Exception e) {

            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            // The failure is recorded under the cron's label instead of being rethrown, so the
            // scheduler sees a normal return and fires again at the next slot.
            bugsCronService.SaveBugCron("Cron de mise à jour du status des articles", e.getMessage());

        }
    }

    //Ce cron envoie les articles en cours de validation vers WordPress en tant que brouillons, avec leurs médias
    @Scheduled(cron = "0 */6 * * * *", zone = "GMT")
    @Transactional
    public void PublierArticles(){

        // Any exception from one article stops the whole run and skips the final save, so
        // wordpressID values set earlier in the run are not stored.
        try {

            // Setting wordpressID below is what removes an article from this query, so an article
            // is sent at most once per successful run and then handed over to VerifValidation.
            List<Article> articles = articleRepository.findByStatusAndWordpressIDIsNull("Validation en cours");
            if(!articles.isEmpty()){

                HttpHeaders headers = new HttpHeaders();
                // The category list is read from the SN site only, with SN credentials, and its
                // IDs are used for articles of every subdomain.
                String authHeader = "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes());
                headers.set("Authorization", authHeader);
                HttpEntity<Void> categoriesRequestEntity = new HttpEntity<>(headers);
                // per_page=100 limits the lookup to the first 100 categories; a category beyond
                // that never matches.
                List<Categorie> categories = Arrays.asList(restTemplate.exchange("https://sn.news-site.example/wp-json/wp/v2/categories?_fields=id,name&per_page=100", HttpMethod.GET, categoriesRequestEntity, Categorie[].class).getBody());
                // WordPress returns "&" in category names as "&amp;"; these three known names are
                // decoded so a plain equals against article.getCategorie() can match them.
                for (Categorie categorie : categories) {
                    if (categorie.getName().equals("Art &amp; Culture")) {
                        categorie.setName("Art & Culture");
                    }else if (categorie.getName().equals("Soirée &amp; évènement")) {
                        categorie.setName("Soirée & évènement");
                    }else if (categorie.getName().equals("Tourisme &amp; Voyage")) {
                        categorie.setName("Tourisme & Voyage");
                    }
                }


                for (Article article : articles) {

                    // Headers are rebuilt per article because the credentials depend on its
                    // subdomain; authHeader is kept for the media uploads of the same article.
                    headers = new HttpHeaders();
                    if(article.getSousdomaine().equals(SubdomainsPaysEnum.SN.getSubdomain())){
                        authHeader = "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes());
                    }else{
                        authHeader = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());
                    }
                    headers.set("Authorization", authHeader);
                    ArticleWP articleWP = new ArticleWP();
                    // The post is created as a draft, so it only goes live when an editor
                    // publishes it on WordPress, which VerifValidation then detects.
                    articleWP.setStatus("draft");
                    articleWP.setContent(article.getContenu());
                    articleWP.setTitle(article.getTitre());
                    // Optional.get throws NoSuchElementException when the author row is missing,
                    // which ends the whole run in the outer catch.
                    Auteur auteur = auteurRepository.findById(article.getAuteurID()).get();

                    // Each country site has its own WordPress user ID stored on Auteur; a
                    // subdomain matching none of these branches leaves the author unset in the
                    // request.
                    if(article.getSousdomaine().equals(SubdomainsPaysEnum.SN.getSubdomain())){
                        articleWP.setAuthor(auteur.getWordpressID());
                    }else if(article.getSousdomaine().equals(SubdomainsPaysEnum.CA.getSubdomain())){
                        articleWP.setAuthor(auteur.getCaWordpressID());
                    }else if(article.getSousdomaine().equals(SubdomainsPaysEnum.BJ.getSubdomain())){
                        articleWP.setAuthor(auteur.getBjWordpressID());
                    }else if(article.getSousdomaine().equals(SubdomainsPaysEnum.BF.getSubdomain())){
                        articleWP.setAuthor(auteur.getBfWordpressID());
                    }else if(article.getSousdomaine().equals(SubdomainsPaysEnum.CG.getSubdomain())){
                        articleWP.setAuthor(auteur.getCgWordpressID());
                    }else if(article.getSousdomaine().equals(SubdomainsPaysEnum.CD.getSubdomain())){
                        articleWP.setAuthor(auteur.getCdWordpressID());
                    }else if(article.getSousdomaine().equals(SubdomainsPaysEnum.CI.getSubdomain())){
                        articleWP.setAuthor(auteur.getCiWordpressID());
                    }else if(article.getSousdomaine().equals(SubdomainsPaysEnum.CM.getSubdomain())){
                        articleWP.setAuthor(auteur.getCmWordpressID());
                    }else if(article.getSousdomaine().equals(SubdomainsPaysEnum.FR.getSubdomain())){
                        articleWP.setAuthor(auteur.getFrWordpressID());
                    }else if(article.getSousdomaine().equals(SubdomainsPaysEnum.GA.getSubdomain())){
                        articleWP.setAuthor(auteur.getGaWordpressID());
                    }else if(article.getSousdomaine().equals(SubdomainsPaysEnum.GN.getSubdomain())){
                        articleWP.setAuthor(auteur.getGnWordpressID());
                    }else if(article.getSousdomaine().equals(SubdomainsPaysEnum.MG.getSubdomain())){
                        articleWP.setAuthor(auteur.getMgWordpressID());
                    }else if(article.getSousdomaine().equals(SubdomainsPaysEnum.ML.getSubdomain())){
                        articleWP.setAuthor(auteur.getMlWordpressID());
                    }else if(article.getSousdomaine().equals(SubdomainsPaysEnum.MR.getSubdomain())){
                        articleWP.setAuthor(auteur.getMrWordpressID());
                    }else if(article.getSousdomaine().equals(SubdomainsPaysEnum.NE.getSubdomain())){
                        articleWP.setAuthor(auteur.getNeWordpressID());
                    }else if(article.getSousdomaine().equals(SubdomainsPaysEnum.TG.getSubdomain())){
                        articleWP.setAuthor(auteur.getTgWordpressID());
                    }

                    // The first category whose decoded name equals the article's category wins;
                    // with no match the categories field stays unset.
                    for (Categorie categorie : categories) {
                        if (categorie.getName().equals(article.getCategorie())) {
                            articleWP.setCategories(categorie.getId());
                            break;
                        }
                    }
                    HttpEntity<ArticleWP> articleRequestEntity = new HttpEntity<>(articleWP, headers);
                    // The body is read as a raw String rather than a typed object; only its
                    // leading field is used below.
                    String response = restTemplate.exchange(article.getSousdomaine()+"/wp-json/wp/v2/posts",HttpMethod.POST,articleRequestEntity,String.class).getBody();

                    // L'identifiant WordPress est la valeur du premier champ de la réponse JSON
                    Long id = Long.valueOf(response.split(",")[0].split(":")[1]);

                    // Media uploads need a multipart content type but the same Basic credentials
                    // as the post creation.
                    HttpHeaders headersfiles = new HttpHeaders();
                    headersfiles.set("Authorization", authHeader);
                    headersfiles.setContentType(MediaType.MULTIPART_FORM_DATA);

                    // Every uploaded image is named after the article title with a .jpeg suffix
                    // whatever its real format; the getFilename overrides below are what set the
                    // name WordPress receives.
                    final String newFileName = article.getTitre()+".jpeg";
                    MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();

                    if(article.getImage()!=null){
                        File fileToUpload = new File(imagesPath + "/" + article.getImage());
                        FileSystemResource fileSystemResource = new FileSystemResource(fileToUpload) {
                            @Override
                            public String getFilename() {
                                return newFileName;
                            }
                        };

                        body.add("file", fileSystemResource);
                        // The "post" field attaches the uploaded media to the draft just created,
                        // using the parsed ID.
                        body.add("post", id);

                        HttpEntity<MultiValueMap<String, Object>> imageEntity = new HttpEntity<>(body, headersfiles);

                        restTemplate.exchange(article.getSousdomaine()+"/wp-json/wp/v2/media", HttpMethod.POST, imageEntity, String.class);
                    }

                    if(article.getAutresImages()!=null){
                        // autresImages is stored as names each followed by "/", e.g.
                        // "a.png/b.png/"; String.split drops the trailing empty string, giving
                        // ["a.png", "b.png"].
                        String[] nomsImages = article.getAutresImages().split("/");
                        for (String file : nomsImages) {
                            File imageToUpload = new File(imagesPath + "/" + file);
                            FileSystemResource fileSystemResource1 = new FileSystemResource(imageToUpload) {
                                @Override
                                public String getFilename() {
                                    return newFileName;
                                }
                            };
                            // A fresh body per upload keeps the previous file part from being sent
                            // again in the same request.
                            body = new LinkedMultiValueMap<>();
                            body.add("file", fileSystemResource1);
                            body.add("post", id);
                            HttpEntity<MultiValueMap<String, Object>> imageEntity = new HttpEntity<>(body, headersfiles);
                            restTemplate.exchange(article.getSousdomaine()+"/wp-json/wp/v2/media", HttpMethod.POST, imageEntity, String.class);
                        }
                    }

                    if (article.getVideo() != null) {

                        File videoToUpload = new File(imagesPath + "/" + article.getVideo());
                        FileSystemResource fileSystemResourcevideo = new FileSystemResource(videoToUpload) {
                            @Override
                            public String getFilename() {
                                // The video is sent under the title plus "-video.mp4", matching
                                // the .mp4 name given when it was stored.
                                return article.getTitre() + "-video.mp4";
                            }
                        };
                        body = new LinkedMultiValueMap<>();
                        body.add("file", fileSystemResourcevideo);
                        body.add("post", id);
                        HttpEntity<MultiValueMap<String, Object>> videoEntity = new HttpEntity<>(body, headersfiles);
                        restTemplate.exchange(article.getSousdomaine() + "/wp-json/wp/v2/media", HttpMethod.POST, videoEntity, String.class);
                    }
                    // Storing the ID marks the article as sent and lets VerifValidation poll it.
                    article.setWordpressID(id);

                }
                // All articles of the run are saved and flushed together only after every article
                // has been posted.
                articleRepository.saveAllAndFlush(articles);
            }

        } catch (Exception e) {

            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron de publication des articles vers Wordpress", e.getMessage());
        }
    }


    /**
     * Imports SN posts published during the last hour into ArticlePublierWordpress rows, then
     * downloads a 350x196 thumbnail for each; no schedule is attached in the shown code.
     */
    @Transactional
    public void getArticlesPubliesderniereheure() throws ParseException {
        LocalDateTime currentdate = LocalDateTime.now(ZoneId.of("GMT"));
        LocalDateTime currentdatemoins1heure = currentdate.minusHours(1);
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
        // The cut-off is GMT now minus one hour without zone suffix; a run at 14:30:00 GMT asks
        // for posts after 13:30:00 of the same day.
        String currentdatemoins1heurestring = currentdatemoins1heure.format(dateTimeFormatter);

        String baseUrl = "https://sn.news-site.example/wp-json/wp/v2/posts?_fields=id,date,status,title,link,categories,featured_media&status=publish&orderby=date&order=desc&after="+currentdatemoins1heurestring+"&per_page=100";

        // A null request entity sends no Authorization header, so only publicly readable posts are
        // listed; per_page=100 with no paging caps the import at 100 posts.
        ResponseEntity<ArticleWordpress[]> response = restTemplate.exchange(baseUrl, HttpMethod.GET, null, ArticleWordpress[].class);


        List<ArticleWordpress> articleWordpressList = Arrays.asList(response.getBody());

        if(!articleWordpressList.isEmpty()){
            // Posts whose WordPress ID already exists as an idarticle are dropped, so running
            // twice within the same hour does not import a post twice.
            articleWordpressList = articleWordpressList.stream()
                    .filter(a -> !articlePublierWordpressRepository.existsByIdarticle(a.getId()))
                    .collect(Collectors.toList());

            if(!articleWordpressList.isEmpty()){
                // Création d'un format de date personnalisé
                SimpleDateFormat wordpressDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                // The parse pattern matches the WordPress date string without a zone, so it is
                // read in the JVM's default time zone.
                SimpleDateFormat desiredDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                List<ArticlePublierWordpress> articlePublierWordpresses = new ArrayList<>();
                for (ArticleWordpress articleWordpress : articleWordpressList) {
                    ArticlePublierWordpress a = new ArticlePublierWordpress();
                    a.setIdarticle(articleWordpress.getId());
                    a.setLink(articleWordpress.getLink());
                    // Four common HTML entities in the rendered title are decoded; any other
                    // entity stays encoded in the stored title.
                    String titre = articleWordpress.getTitle().getRendered().replace("&rsquo;", "'");
                    titre = titre.replace("&#8230;", "...").replace("&#8211;", "-");
                    titre = titre.replace("&#8217;", "'");
                    a.setTitle(titre);
                    // The featured media ID is kept so the matching image can be looked up in one
                    // batched media request below.
                    a.setImageid(articleWordpress.getFeatured_media());

                    // Conversion de la chaîne de date en objet Date
                    Date date = wordpressDateFormat.parse(articleWordpress.getDate());
                    // Formatage de l'objet Date selon le nouveau format
                    String finaldatestring = desiredDateFormat.format(date);
                    // Formatting to dd/MM/yyyy HH:mm:ss and parsing back yields the same instant
                    // as date, since both patterns keep second precision and use the same default
                    // zone.
                    a.setDate(desiredDateFormat.parse(finaldatestring));

                    // Only the first category ID is used; if that ID is missing from the local
                    // categorie table, Optional.get throws and no row of the batch is saved.
                    Long categorieID = articleWordpress.getCategories()[0];
                    a.setCategorie(categorieRepository.findById(categorieID).get().getName());
                    articlePublierWordpresses.add(a);
                }


                String baseWPimagesUrl = "https://sn.news-site.example/wp-json/wp/v2/media?_fields=id,guid&per_page=100";
                String imagesids = "";
                // Builds a comma-separated ID list, e.g. image IDs 11, 12 and 13 give "11,12,13";
                // a null imageid is written as "null".
                for (int i = 0; i < articlePublierWordpresses.size(); i++) {
                    if (i == articlePublierWordpresses.size() - 1) {
                        imagesids = imagesids + articlePublierWordpresses.get(i).getImageid();
                    } else {
                        imagesids = imagesids + articlePublierWordpresses.get(i).getImageid() + ",";
                    }
                }

                // include limits the media query to those IDs; with at most 100 posts,
                // per_page=100 covers them in one request.
                ResponseEntity<MediaWP[]> resp = restTemplate.exchange(baseWPimagesUrl + "&include=" + imagesids, HttpMethod.GET, null, MediaWP[].class);
                List<MediaWP> mediaWPList = Arrays.asList(resp.getBody());

                for (ArticlePublierWordpress articlePublierWordpress : articlePublierWordpresses) {
                    for (MediaWP mediaWP : mediaWPList) {

                        // Objects.equals compares boxed IDs by value and tolerates a null imageid,
                        // which simply never matches.
                        if (Objects.equals(articlePublierWordpress.getImageid(), mediaWP.getId())) {
                            String imageurl = mediaWP.getGuid().getRendered();

                            // Inserts the size suffix before the last dot, e.g. photo.jpg becomes
                            // photo-350x196.jpg; a URL without any dot makes lastIndexOf return -1
                            // and substring throw.
                            String imageurl350x196 = imageurl.substring(0, imageurl.lastIndexOf(".")) + "-350x196" + imageurl.substring(imageurl.lastIndexOf("."));
                            articlePublierWordpress.setImageUrl(imageurl350x196);

                            // The local file name is the last URL segment, so two posts whose
                            // thumbnails share a name write to the same file.
                            String[] tableau = imageurl350x196.split("/");
                            String imagesArticlespubliesPath = this.ImagesArticlespubliesPath + "/" + tableau[tableau.length - 1];

                            ResponseEntity<byte[]> Imageresponse = restTemplate.getForEntity(imageurl350x196, byte[].class);

                            if (Imageresponse.getStatusCode().is2xxSuccessful()) {
                                try {

                                    // Enregistrer l'image dans un fichier
                                    try (FileOutputStream fos = new FileOutputStream(imagesArticlespubliesPath)) {
                                        fos.write(Imageresponse.getBody());
                                    }
                                    // imagelocal is set only after the bytes are written, so a
                                    // failed write leaves it null while imageUrl is already
                                    // filled.
                                    articlePublierWordpress.setImagelocal(tableau[tableau.length - 1]);
                                    System.out.println("L'image a été téléchargée avec succès dans " + imagesArticlespubliesPath);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                System.err.println("Échec du téléchargement de l'image depuis WordPress. Code de statut : " + Imageresponse.getStatusCodeValue());
                            }
                            // Stops at the first media whose ID matches, so each row downloads at
                            // most one image.
                            break;
                        }
                    }
                }
                // Rows are saved whether or not their image was found or downloaded.
                articlePublierWordpressRepository.saveAll(articlePublierWordpresses);
            }
        }
    }



    /**
     * Imports every SN post published after a fixed cut-off, across all result pages, by the same
     * steps as the hourly import; there is no check against rows already imported.
     */
    @Transactional
    public void getArticlesPublies2derniersmois() throws ParseException {
        String baseUrl = "https://sn.news-site.example/wp-json/wp/v2/posts?_fields=id,date,status,title,link,categories,featured_media&status=publish&orderby=date&order=desc&after=2024-02-04T00:00:00&per_page=100";
        // This first request is used only for its X-WP-TotalPages header; its body is discarded
        // and page 1 is fetched again in the loop.
        ResponseEntity<ArticleWordpress[]> response = restTemplate.exchange(baseUrl, HttpMethod.GET, null, ArticleWordpress[].class);

        HttpHeaders headers = response.getHeaders();

        List<String> headerNbPages = headers.get("X-WP-TotalPages");
        // Without the header nothing is imported and the method returns quietly.
        if (headerNbPages != null && !headerNbPages.isEmpty()) {
            Long nbTotalPages = Long.valueOf(headerNbPages.get(0));

            List<ArticleWordpress> articleWordpressList = new ArrayList<>();

            // Pages run from 1 to the total inclusive; 250 posts at 100 per page give 3 requests.
            for (int i = 1; i <= nbTotalPages; i++) {
                ResponseEntity<ArticleWordpress[]> resp = restTemplate.exchange(baseUrl + "&page=" + i, HttpMethod.GET, null, ArticleWordpress[].class);
                articleWordpressList.addAll(Arrays.asList(resp.getBody()));
            }

            if (!articleWordpressList.isEmpty()) {
                // Création d'un format de date personnalisé
                SimpleDateFormat wordpressDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                SimpleDateFormat desiredDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                List<ArticlePublierWordpress> articlePublierWordpresses = new ArrayList<>();
                for (ArticleWordpress articleWordpress : articleWordpressList) {
                    ArticlePublierWordpress a = new ArticlePublierWordpress();
                    a.setIdarticle(articleWordpress.getId());
                    a.setLink(articleWordpress.getLink());
                    // Same four-entity decoding as the hourly import, so titles from both imports
                    // read the same way.
                    String titre = articleWordpress.getTitle().getRendered().replace("&rsquo;", "'");
                    titre = titre.replace("&#8230;", "...").replace("&#8211;", "-");
                    titre = titre.replace("&#8217;", "'");
                    a.setTitle(titre);
                    a.setImageid(articleWordpress.getFeatured_media());

                    // Conversion de la chaîne de date en objet Date
                    Date date = wordpressDateFormat.parse(articleWordpress.getDate());
                    // Formatage de l'objet Date selon le nouveau format
                    String finaldatestring = desiredDateFormat.format(date);
                    // Same round trip as in the hourly import: the stored date equals the parsed
                    // WordPress date.
                    a.setDate(desiredDateFormat.parse(finaldatestring));

                    // A category absent from the local table makes Optional.get throw, and nothing
                    // from any page is saved.
                    Long categorieID = articleWordpress.getCategories()[0];
                    a.setCategorie(categorieRepository.findById(categorieID).get().getName());
                    articlePublierWordpresses.add(a);
                }

                String baseWPimagesUrl = "https://sn.news-site.example/wp-json/wp/v2/media?_fields=id,guid&per_page=100";
                String imagesids = "";
                for (int i = 0; i < articlePublierWordpresses.size(); i++) {
                    if (i == articlePublierWordpresses.size() - 1) {
                        imagesids = imagesids + articlePublierWordpresses.get(i).getImageid();
                    } else {
                        imagesids = imagesids + articlePublierWordpresses.get(i).getImageid() + ",";
                    }
                }

                // The joined ID string is split back into an array so it can be cut into groups
                // small enough for one media request each.
                String[] imagesidsarray = imagesids.split(",");
                // Groups of 100 match per_page=100 on the media endpoint; 250 IDs become groups of
                // 100, 100 and 50, fetched in 3 requests.
                String[][] sousTableauximagesids = diviserTableau(imagesidsarray, 100);

                List<MediaWP> mediaWPList = new ArrayList<>();

                for (int i = 0; i < sousTableauximagesids.length; i++) {
                    String imgids = String.join(",", sousTableauximagesids[i]);

                    ResponseEntity<MediaWP[]> resp = restTemplate.exchange(baseWPimagesUrl + "&include=" + imgids, HttpMethod.GET, null, MediaWP[].class);
                    // Results of all groups are merged into one list before matching, so a post
                    // finds its media whichever group returned it.
                    mediaWPList.addAll(Arrays.asList(resp.getBody()));
                }

                for (ArticlePublierWordpress articlePublierWordpress : articlePublierWordpresses) {
                    for (MediaWP mediaWP : mediaWPList) {

                        if (Objects.equals(articlePublierWordpress.getImageid(), mediaWP.getId())) {
                            String imageurl = mediaWP.getGuid().getRendered();

                            // Same size-suffix rewrite as the hourly import, with the same need
                            // for a dot in the URL.
                            String imageurl350x196 = imageurl.substring(0, imageurl.lastIndexOf(".")) + "-350x196" + imageurl.substring(imageurl.lastIndexOf("."));
                            articlePublierWordpress.setImageUrl(imageurl350x196);

                            String[] tableau = imageurl350x196.split("/");
                            String imagesArticlespubliesPath = this.ImagesArticlespubliesPath + "/" + tableau[tableau.length - 1];

                            ResponseEntity<byte[]> Imageresponse = restTemplate.getForEntity(imageurl350x196, byte[].class);

                            if (Imageresponse.getStatusCode().is2xxSuccessful()) {
                                try {

                                    try (FileOutputStream fos = new FileOutputStream(imagesArticlespubliesPath)) {
                                        fos.write(Imageresponse.getBody());
                                    }
                                    // As in the hourly import, imagelocal is filled only after a
                                    // successful write.
                                    articlePublierWordpress.setImagelocal(tableau[tableau.length - 1]);
                                    System.out.println("L'image a été téléchargée avec succès dans " + imagesArticlespubliesPath);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                System.err.println("Échec du téléchargement de l'image depuis WordPress. Code de statut : " + Imageresponse.getStatusCodeValue());
                            }

                            break;
                        }
                    }
                }
                // All rows built from every page are saved in one call at the end.
                articlePublierWordpressRepository.saveAll(articlePublierWordpresses);
            }
        }
    }

    /**
     * Splits an array into consecutive chunks of at most tailleSousTableau items: length 250 with
     * size 100 gives ceil(2.5) = 3 chunks covering [0,100), [100,200) and [200,250). An empty
     * array gives zero chunks; the size must be positive.
     */
    public String[][] diviserTableau(String[] tableau, int tailleSousTableau) {
        int nombreSousTableaux = (int) Math.ceil((double) tableau.length / tailleSousTableau);
        String[][] sousTableaux = new String[nombreSousTableaux][];

        for (int i = 0; i < nombreSousTableaux; i++) {
            int debut = i * tailleSousTableau;
            // Math.min trims the last chunk to the array's end, so only the final chunk can be
            // shorter than the requested size.
            int fin = Math.min(debut + tailleSousTableau, tableau.length);
            String[] sousTableau = Arrays.copyOfRange(tableau, debut, fin);
            sousTableaux[i] = sousTableau;
        }

        return sousTableaux;
    }

    /**
     * Writes a JPEG thumbnail that fits within 82x82 pixels; Thumbnailator's size keeps the aspect
     * ratio by default, so only the longer side reaches 82. An IOException is only printed, and
     * callers still record image82 as if the file existed.
     */
    public void resizeImage(String inputImagePath, String outputImagePath) {

        try {

            // Any previous output file is removed first so the new thumbnail fully replaces it.
            File fileToDelete = new File(outputImagePath);
            if (fileToDelete.exists()) {
                fileToDelete.delete();
            }

            // Written to exactly outputImagePath (toFile would append ".jpeg" to a .png name)
            try (FileOutputStream out = new FileOutputStream(outputImagePath)) {
                // outputQuality(1.0) requests the highest JPEG quality; the bytes are JPEG even
                // when the target name ends in .png.
                Thumbnails.of(inputImagePath)
                        .size(82, 82)
                        .outputQuality(1.0)
                        .outputFormat("jpeg")
                        .toOutputStream(out);
            }
            System.out.println("image resized to 82 x 82");
        }
        catch (IOException e){
            System.out.println("IMAGE NOT RESIZED TO 82 x 82");
        }
    }



    /**
     * Thin delegation to PhotoService so controllers need only this service for media of an
     * article.
     */
    public String getvideo(String videoname) throws IOException {
        return photoService.getVideo(videoname);
    }


    public String getaudio(String audioname) throws IOException {
        return photoService.getAudio(audioname);
    }


    /**
     * Returns an empty list when the article is missing or has no extra images; otherwise the
     * stored "/"-joined names are split and handed to photoService.getAllPhotos.
     */
    public List<String> getAutresimagesbyArticle(Long id) throws IOException {
        Optional<Article> article = articleRepository.findById(id);
        List<String> medias = new ArrayList<>();
        if(article.isPresent() && article.get().getAutresImages()!=null) {
            medias.addAll(photoService.getAllPhotos(article.get().getAutresImages().split("/")));
        }
        return medias;
    }

    public List<Article> getAllArticles() {
        return articleRepository.findAll();
    }

    /**
     * Content-Length is the UTF-8 byte count of the list as serialized by a fresh default
     * ObjectMapper; it matches the sent body only as long as the response converter writes the
     * same JSON.
     */
    private long calculateContentLength(List<Article> list) throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper();
        String jsonString = mapper.writeValueAsString(list);
        return jsonString.getBytes(StandardCharsets.UTF_8).length;
    }


    /**
     * Lists an author's articles newest first as ArticleAuteur DTOs, replacing each stored image82
     * name with what photoService.getPhoto82 returns for it.
     */
    public ResponseEntity<List<ArticleAuteur>> getAllByActeurID(Long id) throws IOException {
        List<Article> articles = articleRepository.findByAuteurIDOrderByDateCreationDesc(id);
        List<ArticleAuteur> articleAuteurs = new ArrayList<>();

        if(!articles.isEmpty()){
            articleAuteurs = articleMapper.ArticlesToArticleAuteurs(articles);
            for(ArticleAuteur a:articleAuteurs){
                if(a.getImage82()!=null){
                    a.setImage82(photoService.getPhoto82(a.getImage82()));
                }
            }

        }

        // An author without articles gives "[]", so the response carries Content-Length 2.
        ObjectMapper mapper = new ObjectMapper();

        // Convertir la liste en chaîne JSON
        String jsonString = mapper.writeValueAsString(articleAuteurs);

        // Obtenir la longueur des octets de la chaîne JSON
        long contentLength = jsonString.getBytes(StandardCharsets.UTF_8).length;

        HttpHeaders headers = new HttpHeaders();
        headers.setContentLength(contentLength);

        // Retourner une réponse avec les en-têtes personnalisés
        return ResponseEntity.ok()
                .headers(headers)
                .body(articleAuteurs);
    }

    /**
     * Returns the entities themselves for one author and status, with contenu set to "" on each so
     * no article body goes out in the response.
     */
    public ResponseEntity<List<Article>> getAllByActeurIDAndStatus(Long id, String status) throws IOException {
        List<Article> articles = articleRepository.findByAuteurIDAndStatusOrderByDateCreationDesc(id, status);
        for(Article article: articles){
            article.setContenu("");
        }
        // Measured after the contenu field is blanked, so the length counts the emptied bodies.
        long contentLength = calculateContentLength(articles);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentLength(contentLength);

        // Retourner une réponse avec les en-têtes personnalisés
        return ResponseEntity.ok()
                .headers(headers)
                .body(articles);
    }


    /**
     * Drafts of one author, newest first, mapped to ArticleBrouillon; the status string must match
     * "Brouillon" exactly.
     */
    public ResponseEntity<List<ArticleBrouillon>> getArticlesBrouillonsByAuteurId(Long id) throws JsonProcessingException {

        List<Article> articles = articleRepository.findByAuteurIDAndStatusOrderByDateCreationDesc(id, "Brouillon");
        List<ArticleBrouillon> articleBrouillons = new ArrayList<>();

        if(!articles.isEmpty()){
            articleBrouillons = articleMapper.ArticlesToArticleBrouillons(articles);
        }

        // Créer une instance ObjectMapper
        ObjectMapper mapper = new ObjectMapper();

        // Convertir la liste en chaîne JSON
        String jsonString = mapper.writeValueAsString(articleBrouillons);

        // Obtenir la longueur des octets de la chaîne JSON
        long contentLength = jsonString.getBytes(StandardCharsets.UTF_8).length;

        HttpHeaders headers = new HttpHeaders();
        headers.setContentLength(contentLength);

        // Retourner une réponse avec les en-têtes personnalisés
        return ResponseEntity.ok()
                .headers(headers)
                .body(articleBrouillons);
    }

    /**
     * Rejected articles of one author mapped to ArticleRejete; the status string must match the
     * "Rejeté" value that VerifValidation writes.
     */
    public ResponseEntity<List<ArticleRejete>> getArticlesRejetesByAuteurId(Long id) throws JsonProcessingException {

        List<Article> articles = articleRepository.findByAuteurIDAndStatusOrderByDateCreationDesc(id, "Rejeté");
        List<ArticleRejete> articleRejetes = new ArrayList<>();

        if(!articles.isEmpty()){
            articleRejetes = articleMapper.ArticlesToArticleRejetes(articles);
        }

        ObjectMapper mapper = new ObjectMapper();
        String jsonString = mapper.writeValueAsString(articleRejetes);
        long contentLength = jsonString.getBytes(StandardCharsets.UTF_8).length;

        HttpHeaders headers = new HttpHeaders();
        headers.setContentLength(contentLength);

        // Retourner une réponse avec les en-têtes personnalisés
        return ResponseEntity.ok()
                .headers(headers)
                .body(articleRejetes);
    }

    /**
     * Published articles of one author; "Validé (en ligne)" is the value VerifValidation sets when
     * WordPress reports publish.
     */
    public ResponseEntity<List<ArticleValide>> getArticlesValidesByAuteurId(Long id) throws JsonProcessingException {
        List<Article> articles = articleRepository.findByAuteurIDAndStatusOrderByDateCreationDesc(id, "Validé (en ligne)");
        List<ArticleValide> articleValides = new ArrayList<>();

        if(!articles.isEmpty()){
            articleValides = articleMapper.ArticlesToArticleValides(articles);
        }

        ObjectMapper mapper = new ObjectMapper();
        String jsonString = mapper.writeValueAsString(articleValides);
        long contentLength = jsonString.getBytes(StandardCharsets.UTF_8).length;

        HttpHeaders headers = new HttpHeaders();
        headers.setContentLength(contentLength);

        // Retourner une réponse avec les en-têtes personnalisés
        return ResponseEntity.ok()
                .headers(headers)
                .body(articleValides);
    }

    /**
     * Articles waiting for validation, the same status PublierArticles picks up for sending to
     * WordPress.
     */
    public ResponseEntity<List<ArticleEnCoursDeValidation>> getArticlesValidationencoursByAuteurId(Long id) throws JsonProcessingException {

        List<Article> articles = articleRepository.findByAuteurIDAndStatusOrderByDateCreationDesc(id, "Validation en cours");
        List<ArticleEnCoursDeValidation> articleEnCoursDeValidations = new ArrayList<>();

        if(!articles.isEmpty()){
            articleEnCoursDeValidations = articleMapper.ArticlesToArticleEnCoursDeValidations(articles);
        }

        ObjectMapper mapper = new ObjectMapper();


        String jsonString = mapper.writeValueAsString(articleEnCoursDeValidations);
        long contentLength = jsonString.getBytes(StandardCharsets.UTF_8).length;

        HttpHeaders headers = new HttpHeaders();
        headers.setContentLength(contentLength);

        return ResponseEntity.ok()
                .headers(headers)
                .body(articleEnCoursDeValidations);

    }


    /**
     * Returns null, not a response, when no article has the id; otherwise the entity's image field
     * is replaced by what photoService.getPhoto returns before it is wrapped in an ArticleDto.
     */
    public ResponseEntity<ArticleDto> getArticleByID(Long id) throws IOException {
        Optional<Article> article = articleRepository.findById(id);

        if (article.isPresent()) {

            ArticleDto articleDto = new ArticleDto();
            article.get().setImage(photoService.getPhoto(article.get().getImage()));

            articleDto.setArticle(article.get());

            if(article.get().getAutresImages()!=null){
                // Extra images are filled only when the article has some, so autresimags stays
                // unset otherwise.
                articleDto.setAutresimags(photoService.getAllPhotos(article.get().getAutresImages().split("/")));
            }

            ObjectMapper mapper = new ObjectMapper();


            String jsonString = mapper.writeValueAsString(articleDto);
            long contentLength = jsonString.getBytes(StandardCharsets.UTF_8).length;

            HttpHeaders headers = new HttpHeaders();
            headers.setContentLength(contentLength);

            return ResponseEntity.ok()
                    .headers(headers)
                    .body(articleDto);

        }
        else{
            return null;
        }
    }




    /**
     * Creates an article from its JSON text plus uploads: a required main image, optional extra
     * images and an optional audio or video file; files are copied to disk before the row is
     * saved.
     */
    @Transactional
    public Article AddArticle(MultipartFile file, Optional<MultipartFile[]> files, Optional<MultipartFile> audioVideo, String article) throws JsonProcessingException {

        Article article1 = new ObjectMapper().readValue(article, Article.class);
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        // One timestamp is shared by all file names of this call; a second upload by the same
        // author within the same second reuses a name, and Files.copy then throws
        // FileAlreadyExistsException, surfaced as RuntimeException.
        String dateString = format.format(new Date());
        article1.setPageViews(0L);
        article1.setAreactiver(false);
        // New articles start with 0 page views and both activation flags false, which keeps them
        // eligible for VerifValidation polling.
        article1.setAdesactiver(false);

        try {

            String extension="";
            if(file.getContentType()!=null) {
                // The extension is the MIME subtype, e.g. "image/png" gives "png"; a missing
                // content type falls back to "jpeg".
                extension=file.getContentType().split("/")[1];
            }else{
                extension="jpeg";
            }

            // Example name for author 7 with a PNG upload: "article-7-" followed by the timestamp
            // and ".png".
            String filename = "article-" + article1.getAuteurID() + "-" + dateString + "." + extension;
            Files.copy(file.getInputStream(), root.resolve(filename));

            resizeImage(imagesPath+"/" + filename, imagesPath82+"/" + filename);

            // The same name goes into image and image82 because the thumbnail sits under that name
            // in the 82 directory.
            article1.setImage(filename);
            article1.setImage82(filename);

            if(files.isPresent()) {
                String autresFilenames = "";
                for(int i=0; i<files.get().length; i++) {
                    // The index prefix keeps names of the extra images distinct inside one call
                    // even though they share the timestamp.
                    String filenamee = "article-"+i+"-"+article1.getAuteurID()+"-"+dateString+"."+files.get()[i].getContentType().split("/")[1];
                    Files.copy(files.get()[i].getInputStream(), root.resolve(filenamee));
                    resizeImage(imagesPath+"/" + filenamee, imagesPath82+"/" + filenamee);
                    // Each name is followed by "/", e.g. two files give
                    // "article-0-…png/article-1-…jpeg/", the form later read back with split("/").
                    autresFilenames+= filenamee+"/";
                }
                article1.setAutresImages(autresFilenames);
                article1.setAutresImages82(autresFilenames);
            }

            // Only top-level types audio and video are stored; any other type is ignored and
            // neither field is set.
            if(audioVideo.isPresent() && audioVideo.get().getContentType()!=null) {
                if (audioVideo.get().getContentType().split("/")[0].equals("audio")) {
                    String audioOuVideoname = "audio-" + article1.getAuteurID() + "-" + dateString + "." + audioVideo.get().getContentType().split("/")[1];
                    Files.copy(audioVideo.get().getInputStream(), root.resolve(audioOuVideoname));
                    article1.setAudio(audioOuVideoname);
                } else if (audioVideo.get().getContentType().split("/")[0].equals("video")) {
                    // Video is always saved with .mp4 whatever its subtype, while audio keeps its
                    // subtype as extension.
                    String audioOuVideoname = "video-" + article1.getAuteurID() + "-" + dateString + ".mp4";
                    Files.copy(audioVideo.get().getInputStream(), root.resolve(audioOuVideoname));
                    article1.setVideo(audioOuVideoname);
                }
            }

            return articleRepository.save(article1);

        } catch (IOException e) {
            // Wrapping in an unchecked exception makes Spring roll back the transaction; files
            // already copied to disk stay there.
            throw new RuntimeException("Could not store the file . Error: " + e.getMessage());
        }

    }



    /**
     * Creates an article whose only upload is an audio or video file, classified by the top-level
     * MIME type as in AddArticle.
     */
    @Transactional
    public Article AddVideo(MultipartFile audioVideo, String article) throws JsonProcessingException {

        Article article1 = new ObjectMapper().readValue(article, Article.class);
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        String dateString = format.format(new Date());

        try {

            String filename = "articleVideo-" + article1.getAuteurID() + "-" + dateString + "." + audioVideo.getContentType().split("/")[1];
            Files.copy(audioVideo.getInputStream(), root.resolve(filename));

            if (audioVideo.getContentType().split("/")[0].equals("audio")) {
                String audioOuVideoname = "audio-" + article1.getAuteurID() + "-" + dateString + "." + audioVideo.getContentType().split("/")[1];
                Files.copy(audioVideo.getInputStream(), root.resolve(audioOuVideoname));
                article1.setAudio(audioOuVideoname);
            } else if (audioVideo.getContentType().split("/")[0].equals("video")) {
                String audioOuVideoname = "video-" + article1.getAuteurID() + "-" + dateString + ".mp4";
                Files.copy(audioVideo.getInputStream(), root.resolve(audioOuVideoname));
                article1.setVideo(audioOuVideoname);
            }

            return articleRepository.save(article1);

        } catch (IOException e) {
            throw new RuntimeException("Could not store the file . Error: " + e.getMessage());
        }

    }



    /**
     * Updates a stored article from JSON: each file part that is present replaces its stored
     * counterpart, then the listed text fields are copied over.
     */
    @Transactional
    public Article ModifierArticle(Optional<MultipartFile>file, Optional<MultipartFile[]> files, Optional<MultipartFile> audioVideo,String newarticle) throws JsonProcessingException {

        Article article = new ObjectMapper().readValue(newarticle, Article.class);
        // The article is located by the id inside the JSON; Optional.get throws when no row has
        // it.
        Article article1 = articleRepository.findById(article.getId()).get();
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        String dateString = format.format(new Date());

        try {

            if(file.isPresent()) {

                // Only the original-size file is replaced here; image82 keeps its earlier value.
                Files.deleteIfExists(root.resolve(article1.getImage()));

                String filename = "article-"+article1.getAuteurID()+"-"+dateString+"."+file.get().getContentType().split("/")[1];
                Files.copy(file.get().getInputStream(), root.resolve(filename));
                article1.setImage(filename);

            }

            if(files.isPresent()) {

                if(article1.getAutresImages()!=null){
                    // The old extra images are deleted before the new ones are written, and
                    // autresImages82 is not changed in this method.
                    photoService.deleteAllPhotos(article1.getAutresImages().split("/"));
                }

                String autresFilenames = "";
                for(int i=0; i<files.get().length; i++) {

                    String filenamee = "article-"+i+"-"+article1.getAuteurID()+"-"+dateString+"."+files.get()[i].getContentType().split("/")[1];
                    Files.copy(files.get()[i].getInputStream(), root.resolve(filenamee));
                    autresFilenames+= filenamee+"/";

                }
                article1.setAutresImages(autresFilenames);

            }

            if(audioVideo.isPresent()) {

                if(article1.getVideo()!=null){
                    Files.deleteIfExists(root.resolve(article1.getVideo()));
                }
                if(article1.getAudio()!=null){
                    Files.deleteIfExists(root.resolve(article1.getAudio()));
                }
                // Audio and video share the "audioOuVideo-" prefix and keep their MIME subtype as
                // extension; the top-level type only decides which field receives the name.
                String audioOuVideoname = "audioOuVideo-"+article1.getAuteurID()+"-"+dateString+"."+audioVideo.get().getContentType().split("/")[1];
                Files.copy(audioVideo.get().getInputStream(), root.resolve(audioOuVideoname));

                if(audioVideo.get().getContentType().split("/")[0].equals("audio")){
                    article1.setAudio(audioOuVideoname);
                }else  if(audioVideo.get().getContentType().split("/")[0].equals("video")){
                    article1.setVideo(audioOuVideoname);
                }
            }

            // Fields not listed here, such as image names, author, page views and flags, keep
            // their stored values; status and wordpressID come from the client, so a null
            // wordpressID on an article in "Validation en cours" makes PublierArticles send it
            // again.
            article1.setAnonymat(article.getAnonymat());
            article1.setApercu(article.getApercu());
            article1.setContenu(article.getContenu());
            article1.setCategorie(article.getCategorie());
            article1.setLienyoutube(article.getLienyoutube());
            article1.setTitre(article.getTitre());
            article1.setPseudoauteur(article.getPseudoauteur());
            article1.setStatus(article.getStatus());
            article1.setWordpressID(article.getWordpressID());

            return articleRepository.save(article1);

        } catch (IOException e) {
            throw new RuntimeException("Could not store the file . Error: " + e.getMessage());
        }

    }



    /**
     * Same update flow as ModifierArticle, but extra images arrive as one "@"-separated string,
     * thumbnails are kept in step, and the subdomain and a video-removal request are also handled.
     */
    @Transactional
    public Article ModifyArticle(Optional<MultipartFile>file, Optional<String> files, Optional<MultipartFile> audioVideo,String newarticle) throws JsonProcessingException {

        Article article = new ObjectMapper().readValue(newarticle, Article.class);
        Article article1 = articleRepository.findById(article.getId()).get();
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        String dateString = format.format(new Date());

        try {

            if(file.isPresent()) {
                Files.deleteIfExists(root.resolve(article1.getImage()));
                // File.delete returns false instead of throwing when the old thumbnail is already
                // gone.
                new File(imagesPath82+"/" + article1.getImage82()).delete();
                String filename = "article-"+article1.getAuteurID()+"-"+dateString+"."+file.get().getContentType().split("/")[1];
                Files.copy(file.get().getInputStream(), root.resolve(filename));

                // The new thumbnail is created under the new name before both image fields are
                // switched to it.
                resizeImage(imagesPath+"/" + filename, imagesPath82+"/" + filename);
                article1.setImage(filename);
                article1.setImage82(filename);
            }

            if(files.isPresent()) {

                if (article1.getAutresImages() != null) {
                    photoService.deleteAllPhotos(article1.getAutresImages().split("/"));
                }

                String autresFilenames = "";

                // The string is split on "@", e.g. "x@y" gives ["x", "y"], and whatever SaveFiles
                // returns is stored as both the full-size and the 82 list.
                autresFilenames = photoService.SaveFiles(Arrays.asList(files.get().split("@")),article1.getAuteurID());

                article1.setAutresImages(autresFilenames);
                article1.setAutresImages82(autresFilenames);

            } else {
                // With no extra images sent, both lists are cleared, but the files they named are
                // not deleted from disk in this branch.
                article1.setAutresImages82(null);
                article1.setAutresImages(null);
            }

            if(audioVideo.isPresent()) {

                if(article1.getVideo()!=null){
                    Files.deleteIfExists(root.resolve(article1.getVideo()));
                }
                if(article1.getAudio()!=null){
                    Files.deleteIfExists(root.resolve(article1.getAudio()));
                }

                // As in AddArticle, audio keeps its subtype as extension and video is always saved
                // as .mp4.
                if(audioVideo.get().getContentType().split("/")[0].equals("audio")){
                    String audioOuVideoname = "audio-"+article1.getAuteurID()+"-"+dateString+"."+audioVideo.get().getContentType().split("/")[1];
                    Files.copy(audioVideo.get().getInputStream(), root.resolve(audioOuVideoname));
                    article1.setAudio(audioOuVideoname);
                }else  if(audioVideo.get().getContentType().split("/")[0].equals("video")){
                    String audioOuVideoname = "video-"+article1.getAuteurID()+"-"+dateString+".mp4";
                    Files.copy(audioVideo.get().getInputStream(), root.resolve(audioOuVideoname));
                    article1.setVideo(audioOuVideoname);
                }
            }else if(article.getVideo()!=null && article.getVideo().equals("asupprimer")){
                // The sentinel "asupprimer" in the incoming video field, with no new upload,
                // removes the stored video file and clears the field.
                Files.deleteIfExists(root.resolve(article1.getVideo()));
                article1.setVideo(null);
            }

            // Unlike ModifierArticle, the subdomain is also taken from the client, which decides
            // the WordPress site used by both crons.
            article1.setSousdomaine(article.getSousdomaine());
            article1.setAnonymat(article.getAnonymat());
            article1.setApercu(article.getApercu());
            article1.setContenu(article.getContenu());
            article1.setCategorie(article.getCategorie());
            article1.setLienyoutube(article.getLienyoutube());
            article1.setTitre(article.getTitre());
            article1.setPseudoauteur(article.getPseudoauteur());
            article1.setStatus(article.getStatus());
            article1.setWordpressID(article.getWordpressID());

            return articleRepository.save(article1);

        } catch (IOException e) {
            throw new RuntimeException("Could not store the file . Error: " + e.getMessage());
        }

    }


    /**
     * Changes only the status: lastStatus stays as it was and nothing is sent to WordPress;
     * Optional.get throws for an unknown id.
     */
    @Transactional
    public Article UpdateStatus(Long id, String status){

        Article article = articleRepository.findById(id).get();
        article.setStatus(status);
        return articleRepository.save(article);

    }




    /**
     * Removes the article's stored files, then its row; the 82 thumbnails are not deleted here.
     */
    @Transactional
    public String deleteArticle(Long id){

        Article article = articleRepository.findById(id).get();

        try {

            if(article.getImage()!=null ){
                Files.deleteIfExists(root.resolve(article.getImage()));
            }

            if(article.getVideo()!=null ){
                Files.deleteIfExists(root.resolve(article.getVideo()));
            }

            if(article.getAudio()!=null ){
                Files.deleteIfExists(root.resolve(article.getAudio()));
            }

            if(article.getAutresImages()!=null){
                photoService.deleteAllPhotos(article.getAutresImages().split("/"));
            }


            // The row is deleted only after every file deletion succeeded; an IOException becomes
            // a RuntimeException that rolls back the transaction, though files already removed
            // stay removed.
            articleRepository.deleteById(id);

         return "Article supprimé !!!";

        } catch (IOException e) {
            throw new RuntimeException("Could not delete the file . Error: " + e.getMessage());
        }

    }


    @Transactional
    public String deleteArticles(List<Long> ids){

        // findAllById returns only the ids that exist, so files are removed only for articles
        // actually found.
        List<Article> articles = articleRepository.findAllById(ids);

        try {

            for(int i=0; i<articles.size(); i++){

                if(articles.get(i).getImage()!=null){
                    Files.deleteIfExists(root.resolve(articles.get(i).getImage()));
                }

                if(articles.get(i).getVideo()!=null){
                    Files.deleteIfExists(root.resolve(articles.get(i).getVideo()));
                }
                if(articles.get(i).getAudio()!=null){
                    Files.deleteIfExists(root.resolve(articles.get(i).getAudio()));
                }
                if(articles.get(i).getAutresImages()!=null){
                    photoService.deleteAllPhotos(articles.get(i).getAutresImages().split("/"));
                }
            }
            // All rows are deleted after every article's files are gone; a failure on any file
            // rolls back the whole batch of row deletions.
            articleRepository.deleteAllById(ids);
            return "Articles supprimés !!!";

        } catch (IOException e) {
            throw new RuntimeException("Could not delete the file . Error: " + e.getMessage());
        }

    }


}
