/*
 * MapStruct generates a Spring bean that copies Recommandation properties by name into author and
 * admin DTOs.
 */
package com.lanravio.webapi.mapstruct;

import com.lanravio.webapi.LesDTOs.RecommandationAdmin;
import com.lanravio.webapi.LesDTOs.RecommandationAuteurDTO;
import com.lanravio.webapi.entities.Recommandation;

import java.util.List;

import org.mapstruct.Mapper;

@Mapper(componentModel = "spring")
public interface RecommandationMapper {

    RecommandationAuteurDTO RecommandationToRecommandateurAuteurDTO(Recommandation recommandation);

    List<RecommandationAuteurDTO> RecommandationsToRecommandateurAuteurDTO(List<Recommandation> recommandations);

    /**
     * No single-item method is declared for RecommandationAdmin, so MapStruct generates the
     * element mapping itself; a null list gives null.
     */
    List<RecommandationAdmin> RecommandationsToRecommandationAdmin(List<Recommandation> recommandations);
}
