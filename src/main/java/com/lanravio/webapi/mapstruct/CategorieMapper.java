package com.lanravio.webapi.mapstruct;

import org.mapstruct.Mapper;

/** Injected by the recommendation services; no mapping method is called. */
@Mapper(componentModel = "spring")
public interface CategorieMapper {
}
