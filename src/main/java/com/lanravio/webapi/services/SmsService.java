package com.lanravio.webapi.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lanravio.webapi.LesDTOs.NotificationSmsStatus;
import com.lanravio.webapi.LesDTOs.VerifSmsStatus;
import com.lanravio.webapi.dto.AuthToken;
import com.lanravio.webapi.dto.ResponseAuthToken;
import com.lanravio.webapi.dto.SensSMS;
import com.lanravio.webapi.dto.VerifCode;

import java.time.LocalTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class SmsService {

  @Autowired
  private BCryptPasswordEncoder bCryptPasswordEncoder;

  @Autowired
  private RestTemplate restTemplate;

  private String message1 =
    "plongez dans nos derniers articles! Connectez-vous pour accéder à du contenu exclusif";
  private String message2 =
    "ne manquez pas nos derniers articles mise en ligne! Connectez-vous dès maintenant pour rester informé!";
  private String message3 =
    "découvrez nos tout nouveaux posts! Connectez-vous pour être parmi les premiers à lire et à réagir.";
  private String message4 =
    "nous avons publié de nouveaux articles. Connectez-vous pour en savoir plus!";
  private String message5 =
    "votre opinion compte! Connectez-vous pour lire nos derniers post et partager vos commentaires avec la communauté.";

  /**
   * Read from configuration at startup; a value that does not parse as an int stops the bean from
   * being created.
   */
  @Value("${notification.numeromessage}")
  private int numeromessage;

  @Value("${sms.userpass}")
  String userPass;

  @Value("${sms.api.username}")
  private String smsApiUsername;

  @Value("${sms.api.password}")
  private String smsApiPassword;

  /**
   * Exchanges the configured credentials for a token. Every sending method calls this first, so each
   * send costs one extra HTTP round trip.
   */
  public ResponseAuthToken getAuthToken() {
    AuthToken authToken = new AuthToken(
      smsApiUsername,
      smsApiPassword
    );
    ResponseAuthToken responseAuthToken = restTemplate.postForObject(
      "https://sms.tinsight.tech/auth2/get_token_auth/",
      authToken,
      ResponseAuthToken.class
    );
    return responseAuthToken;
  }

  /**
   * Fetches a new token and asks the remote service to send a code to this number.
   */
  public String SendValidationCode(String numero)
    throws JsonProcessingException {
    ResponseAuthToken responseAuthToken = getAuthToken();
    String token = responseAuthToken.getToken();

    return SendSMSCode(numero, token);
  }

  /**
   * The token goes in the Authorization header as "Token <value>".
   */
  public String SendSMSCode(String numero, String authToken) {
    HttpHeaders headers = new HttpHeaders();
    String authHeader = "Token " + authToken;

    headers.set("Authorization", authHeader);

    // Construction du corps de la requête
    Map<String, String> map = new HashMap<>();
    map.put("phone_number", numero);

    // Création de l'objet HttpEntity contenant le corps de la requête et les en-têtes
    HttpEntity<Map<String, String>> requestEntity = new HttpEntity<>(
      map,
      headers
    );

    // Envoi de la requête POST
    ResponseEntity<String> response = restTemplate.exchange(
      "https://sms.tinsight.tech/apiv2/smscode/",
      HttpMethod.POST,
      requestEntity,
      String.class
    );

    System.out.print("réponse : ");
    // Affichage de la réponse
    System.out.println(response.getBody().toString());
    // The same text is returned whatever the remote service answered; HTTP errors still come out
    // of exchange as exceptions.
    return "code envoyé";
  }

  /**
   * The response body is returned as is, and may be null.
   */
  public VerifCode VerifSMSCode(String numero, String code, String authToken) {
    // A new token is fetched for this request.
    String token = getAuthToken().getToken();
    HttpHeaders headers = new HttpHeaders();
    String authHeader = "Token " + token;
    headers.set("Authorization", authHeader);

    // Construction du corps de la requête
    Map<String, String> map = new HashMap<>();
    map.put("phone_number", numero);
    map.put("code", code);

    // Création de l'objet HttpEntity contenant le corps de la requête et les en-têtes
    HttpEntity<Map<String, String>> requestEntity = new HttpEntity<>(
      map,
      headers
    );

    // Envoi de la requête POST
    ResponseEntity<VerifCode> response = restTemplate.exchange(
      "https://sms.tinsight.tech/apiv2/verify_code/",
      HttpMethod.POST,
      requestEntity,
      VerifCode.class
    );

    System.out.print("réponse : ");
    // Affichage de la réponse
    System.out.println(response.getBody());
    return response.getBody();
  }

  /**
   * Sends the publication notice built from the title, the last name and the link. The greeting
   * depends on the server's local clock.
   */
  public String EnvoyerSmsValidationArticle(
    String numero,
    String lastname,
    String civilite,
    String lien
  ) {
    SensSMS sms = new SensSMS();

    ResponseAuthToken responseAuthToken = getAuthToken();
    // With a null token no request is sent and the method returns the message of an empty SensSMS.
    if (responseAuthToken.getToken() != null) {
      String authToken = responseAuthToken.getToken();

      // Définition des en-têtes HTTP
      HttpHeaders headers = new HttpHeaders();
      String authHeader = "Token " + authToken;
      headers.set("Authorization", authHeader);

      String salutation = "";

      LocalTime localTime = LocalTime.now();

      int currentHour = localTime.getHour();

      // Hours are 0 to 23 and any time up to 12:59 counts as hour 12, so "Bonjour" runs until
      // 13:00 and "Bonsoir" from then on.
      if (currentHour <= 12) {
        salutation = "Bonjour ";
      } else {
        salutation = "Bonsoir ";
      }

      String civiliteAbregee = "";

      // A null civilite throws NullPointerException here. Any value other than these three titles
      // leaves the abbreviation empty, so the name follows the greeting directly.
      if (civilite.equals("Monsieur")) {
        civiliteAbregee = "Mr ";
      } else if (civilite.equals("Madame")) {
        civiliteAbregee = "Mme ";
      } else if (civilite.equals("Mademoiselle")) {
        civiliteAbregee = "Mlle ";
      }

      // Construction du corps de la requête
      String message =
        salutation +
        civiliteAbregee +
        lastname +
        ", votre article a été mis en ligne avec succès.\n";
      // Each part goes on its own line: greeting and name, then the link, then the closing.
      message += lien + "\n";
      message += "A très bientôt";

      Map<String, String> map = new HashMap<>();
      map.put("number", numero);
      map.put("message", message);

      // Création de l'objet HttpEntity contenant le corps de la requête et les en-têtes
      HttpEntity<Map<String, String>> requestEntity = new HttpEntity<>(
        map,
        headers
      );

      // Envoi de la requête POST
      ResponseEntity<SensSMS> response = restTemplate.exchange(
        "https://sms.tinsight.tech/apiv2/sms/",
        HttpMethod.POST,
        requestEntity,
        SensSMS.class
      );

      sms = response.getBody();
    }
    return sms.getMessage();
  }

  /**
   * Sends a link made from the fixed prefix plus parametreliensms. Nothing is encoded, so the
   * parameter must already fit into a URL.
   */
  public NotificationSmsStatus SendNotificationAmi(
    String numero,
    String nomAmi,
    String parametreliensms
  ) {
    String authToken = getAuthToken().getToken();
    // Définition des en-têtes HTTP
    HttpHeaders headers = new HttpHeaders();
    String authHeader = "Token " + authToken;
    headers.set("Authorization", authHeader);

    // Construction du corps de la requête
    String body = "Bjr " + nomAmi + ",\n";
    // The literal line break at the end keeps the link on its own line.
    body +=
      "Clic sur le lien ci-dessous et accede à l'actualite selectionnee pour toi. En cliquant tu augmenteras tes revenus.\n";
    body += "www.links.example/" + parametreliensms;

    Map<String, String> map = new HashMap<>();
    map.put("number", numero);
    map.put("message", body);

    // Création de l'objet HttpEntity contenant le corps de la requête et les en-têtes
    HttpEntity<Map<String, String>> requestEntity = new HttpEntity<>(
      map,
      headers
    );

    // Envoi de la requête POST
    NotificationSmsStatus response = restTemplate
      .exchange(
        "https://sms.tinsight.tech/apiv2/sms/",
        HttpMethod.POST,
        requestEntity,
        NotificationSmsStatus.class
      )
      .getBody();

    System.out.print("réponse : ");
    // Affichage de la réponse
    System.out.println(response.toString());
    return response;
  }

  /**
   * The sender's name and number and the free text appear in the body exactly as given. The
   * message goes to the recipient's number.
   */
  public NotificationSmsStatus EnvoyerSmsRecommandationAunAmi(
    String numeroExpediteur,
    String nomExpediteur,
    String numeroRecepteur,
    String nomRecepteur,
    String message
  ) {
    String authToken = getAuthToken().getToken();
    // Définition des en-têtes HTTP
    HttpHeaders headers = new HttpHeaders();
    String authHeader = "Token " + authToken;
    headers.set("Authorization", authHeader);

    // Construction du corps de la requête
    String body = "Bjr " + nomRecepteur + ", c'est " + nomExpediteur;
    body += " (" + numeroExpediteur + "). ";
    body += "Je te recommande de " + message + ". ";
    body += "Cliquez ce lien : https://links.example/4J7SGB96";

    Map<String, String> map = new HashMap<>();
    map.put("number", numeroRecepteur);
    map.put("message", body);

    // Création de l'objet HttpEntity contenant le corps de la requête et les en-têtes
    HttpEntity<Map<String, String>> requestEntity = new HttpEntity<>(
      map,
      headers
    );

    // Envoi de la requête POST
    NotificationSmsStatus response = restTemplate
      .exchange(
        "https://sms.tinsight.tech/apiv2/sms/",
        HttpMethod.POST,
        requestEntity,
        NotificationSmsStatus.class
      )
      .getBody();

    System.out.print("réponse : ");
    // Affichage de la réponse
    System.out.println(response.toString());
    return response;
  }

  /**
   * The id is appended to the query string as is, and the request uses POST, not GET.
   */
  public VerifSmsStatus verifySmsStatus(String smsId) {
    String authToken = getAuthToken().getToken();
    // Définition des en-têtes HTTP
    HttpHeaders headers = new HttpHeaders();
    String authHeader = "Token " + authToken;
    headers.set("Authorization", authHeader);

    HttpEntity<Void> requestEntity = new HttpEntity<>(headers);
    // Envoi de la requête POST
    VerifSmsStatus[] response = restTemplate
      .exchange(
        "https://sms.tinsight.tech/apiv2/sms/?id=" + smsId,
        HttpMethod.POST,
        requestEntity,
        VerifSmsStatus[].class
      )
      .getBody();

    System.out.print("réponse : ");
    // Affichage de la réponse
    System.out.println(response.toString());
    // Only the first status of the returned array is used; an empty array throws
    // ArrayIndexOutOfBoundsException and a null body throws NullPointerException.
    return response[0];
  }

  /**
   * The left side of each pair is the phone number and the right side is the name. An empty list
   * still fetches a token but sends nothing.
   */
  public void Envoyeralertesfraudesclicrecommandations(
    List<Pair<String, String>> numeros
  ) {
    // The greeting is computed once before the loop, so every number in the batch gets the same
    // greeting even if the hour changes while sending.
    String salutation = "";

    LocalTime localTime = LocalTime.now();

    int currentHour = localTime.getHour();

    if (currentHour <= 12) {
      salutation = "Bonjour ";
    } else {
      salutation = "Bonsoir ";
    }

    // One token is fetched for the whole batch and its headers are shared by every request in the
    // loop.
    String authToken = getAuthToken().getToken();
    // Définition des en-têtes HTTP
    HttpHeaders headers = new HttpHeaders();
    String authHeader = "Token " + authToken;
    headers.set("Authorization", authHeader);

    // Chaque paire contient le numéro (gauche) et le nom (droite)
    for (Pair<String, String> numero : numeros) {
      String body =
        salutation +
        numero.getRight() +
        ", il est interdi de cliquer sur trois articles recommandation en moins de 2 minutes.";

      // Construction du corps de la requête
      Map<String, String> map = new HashMap<>();
      map.put("number", numero.getLeft());
      map.put("message", body);

      // Création de l'objet HttpEntity contenant le corps de la requête et les en-têtes
      HttpEntity<Map<String, String>> requestEntity = new HttpEntity<>(
        map,
        headers
      );
      // A failure for one number is only printed and the loop moves on, so the remaining numbers
      // are still sent and the caller never sees an exception.
      try {
        // Envoi de la requête POST
        ResponseEntity<String> response = restTemplate.exchange(
          "https://sms.tinsight.tech/apiv2/sms/",
          HttpMethod.POST,
          requestEntity,
          String.class
        );

        System.out.print("réponse : ");
        // Affichage de la réponse
        System.out.println(response.getBody().toString());
      } catch (Exception e) {
        System.out.println(e.getMessage());
      }
    }
  }
}
