/*
 * Sends WhatsApp fraud warnings through the UltraMsg chat API. Each recipient gets a form-encoded
 * POST with the token, a "+"-prefixed number and a French message greeting them by first name. An
 * empty list sends nothing.
 */
package com.lanravio.webapi.services;

import java.time.LocalTime;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.stereotype.Service;

@Service
public class WhatsappService {

    /** Left of each pair: WhatsApp number without "+"; right: first name. A failed send does not stop the others. */
    public void envoyerAlertesfraudesclicrecommandations(List<Pair<String, String>> numwhatsapps) {
        // Worked out once per call. Any hour from 0 to 12 (12:59 included) gives "Bonjour"; 13 and
        // later give "Bonsoir".
        String salutation = LocalTime.now().getHour() <= 12 ? "Bonjour " : "Bonsoir ";
        // A single client serves every request in the loop, so they share its connection pool.
        OkHttpClient client = new OkHttpClient();
        for (Pair<String, String> numwhatsapp : numwhatsapps) {
            try {
                String message = salutation + numwhatsapp.getRight()
                        + ", il est interdi de cliquer sur trois articles recommandation en moins de 2 minutes.";
                RequestBody body = new FormBody.Builder()
                        .add("token", "ULTRAMSG_TOKEN_PLACEHOLDER")
                        .add("to", "+" + numwhatsapp.getLeft())
                        .add("body", message)
                        .build();
                Request request = new Request.Builder()
                        .url("https://api.ultramsg.com/INSTANCE_ID_PLACEHOLDER/messages/chat")
                        .post(body)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .build();
                // Try-with-resources closes each response, which releases its connection back to
                // the client.
                try (Response response = client.newCall(request).execute()) {
                    // The API's answer is only printed. An error status is not treated as a
                    // failure here.
                    System.out.println(response.body().string());
                }
            } catch (Exception e) {
                System.out.println("Alerte WhatsApp non envoyée à " + numwhatsapp.getLeft() + " : " + e.getMessage());
            }
        }
    }
}
