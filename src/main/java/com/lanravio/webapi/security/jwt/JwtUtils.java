/*
 * Builds and checks HS512-signed tokens from one base64 secret. build sets the subject, issue time
 * and expiry, and the three public generators add their own claims and lifetimes. The validate and
 * read methods each parse and verify the token again through claims, so reading an invalid token
 * throws rather than returning null.
 */
package com.lanravio.webapi.security.jwt;

import com.lanravio.webapi.LesDTOs.UsernamePassword;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.io.Decoders;
import io.jsonwebtoken.security.Keys;

import java.security.Key;
import java.util.Date;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/** Compact HS512 JWS tokens (base64url, usable as a URL path segment). */
@Component
public class JwtUtils {

    /**
     * Must decode to at least 64 bytes (88 base64 characters) for HS512, or signing throws
     * WeakKeyException.
     */
    @Value("${app.jwt.secret}")
    private String jwtSecret;

    @Value("${app.jwt.expiration-ms}")
    private long jwtExpirationMs;

    /**
     * Lifetime of both link tokens, set separately from the session lifetime above.
     */
    @Value("${app.jwt.link-expiration-ms}")
    private long jwtLinkExpirationMs;

    /** Session token: subject = username, claim id. The password is not put in the token. */
    public String generateTokenFromUsername(String username, String password, Long id) {
        return build(username, jwtExpirationMs).claim("id", id).compact();
    }

    /** Password-reset link token. */
    public String generateTokenFromUsernameOnly(String username) {
        return build(username, jwtLinkExpirationMs).compact();
    }

    /** Account-validation link token carrying the clear password and the country until the account is created. */
    public String generateTokenFromUsernameAndPassword(String username, String password, String pays) {
        return build(username, jwtLinkExpirationMs).claim("password", password).claim("pays", pays).compact();
    }

    /**
     * Expired, tampered, malformed, null or empty tokens return false after the reason is printed;
     * nothing is thrown.
     */
    public boolean validateJwtToken(String token) {
        try {
            claims(token);
            return true;
        } catch (JwtException | IllegalArgumentException e) {
            System.out.println("Invalid JWT token: " + e.getMessage());
            return false;
        }
    }

    /**
     * Throws on an invalid token, so call validateJwtToken first or handle JwtException.
     */
    public String getUserNameFromJwtToken(String token) {
        return claims(token).getSubject();
    }

    /**
     * Missing claims read as null, so a reset-link token yields only the username.
     */
    public UsernamePassword getUserNameAndPasswordFromJwtToken(String token) {
        Claims claims = claims(token);
        UsernamePassword usernamePassword = new UsernamePassword();
        usernamePassword.setUsername(claims.getSubject());
        usernamePassword.setPassword(claims.get("password", String.class));
        usernamePassword.setPays(claims.get("pays", String.class));
        return usernamePassword;
    }

    /**
     * Expiry is issue time plus validity. For example, a validity of 3600000 ms makes the token
     * expire one hour after it is built.
     */
    private JwtBuilder build(String subject, long validityMs) {
        Date now = new Date();
        return Jwts.builder()
                .setSubject(subject)
                .setIssuedAt(now)
                .setExpiration(new Date(now.getTime() + validityMs))
                .signWith(key(), SignatureAlgorithm.HS512);
    }

    private Claims claims(String token) {
        return Jwts.parserBuilder().setSigningKey(key()).build().parseClaimsJws(token).getBody();
    }

    /**
     * Rebuilt from the secret on every call. The same secret always yields the same key, so tokens
     * stay valid across restarts until the secret changes.
     */
    private Key key() {
        return Keys.hmacShaKeyFor(Decoders.BASE64.decode(jwtSecret));
    }
}
