/*
 * MapStruct generates a Spring bean that copies Auteur properties by name into the admin and
 * password DTOs, one at a time or for a whole list.
 */
package com.lanravio.webapi.mapstruct;

import com.lanravio.webapi.LesDTOs.AuteurAdminDto;
import com.lanravio.webapi.LesDTOs.AuteurPwdDTO;
import com.lanravio.webapi.entities.Auteur;

import java.util.List;

import org.mapstruct.Mapper;

@Mapper(componentModel = "spring")
public interface AuteurMapper {

    AuteurAdminDto AuteurToAuteurAdminDto(Auteur auteur);

    List<AuteurAdminDto> AuteursToAuteurAdminDtos(List<Auteur> auteurs);

    AuteurPwdDTO AuteurToAuteurPwdDTO(Auteur auteur);

    List<AuteurPwdDTO> AuteursToAuteurPwdDTO(List<Auteur> auteurs);
}
