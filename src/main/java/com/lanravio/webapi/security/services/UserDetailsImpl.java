/*
 * Spring Security reads the username, hash and authorities from this principal when checking a
 * login, and build is how one is made from an Auteur.
 */
package com.lanravio.webapi.security.services;

import com.lanravio.webapi.entities.Auteur;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/** Security principal built from an Auteur: username, BCrypt hash and its role as the only authority. */
public class UserDetailsImpl implements UserDetails {

    private final String username;
    private final String password;
    private final List<GrantedAuthority> authorities;

    /**
     * Stores the list it is given without copying it; build always passes an immutable one.
     */
    public UserDetailsImpl(String username, String password, List<GrantedAuthority> authorities) {
        this.username = username;
        this.password = password;
        this.authorities = authorities;
    }

    /**
     * A null role gives no authorities. The role text is used as is, so hasRole with ADMIN matches
     * only a stored role of ROLE_ADMIN, while hasAuthority compares the exact text.
     */
    public static UserDetailsImpl build(Auteur auteur) {
        List<GrantedAuthority> authorities = auteur.getRole() == null
                ? Collections.emptyList()
                : List.of(new SimpleGrantedAuthority(auteur.getRole()));
        return new UserDetailsImpl(auteur.getUsername(), auteur.getPassword(), authorities);
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        return authorities;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getUsername() {
        return username;
    }

    /**
     * These four checks always return true, so no account is refused here as expired, locked,
     * having stale credentials or disabled.
     */
    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
