/*
 * Spring Security calls loadUserByUsername while authenticating. It looks the Auteur up by
 * username through the repository and turns it into the principal with UserDetailsImpl.build.
 */
package com.lanravio.webapi.security.services;

import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.repositories.AuteurRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

@Service
public class UserDetailsServiceImpl implements UserDetailsService {

    @Autowired
    private AuteurRepository auteurRepository;

    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        Auteur auteur = auteurRepository.findByUsername(username);
        // A null from findByUsername means no author has that name. The UserDetailsService
        // contract wants an exception rather than a null return, and the message carries the name
        // that was asked for.
        if (auteur == null) {
            throw new UsernameNotFoundException("Utilisateur introuvable : " + username);
        }
        return UserDetailsImpl.build(auteur);
    }
}
