/*
 * Lists every stored Bugs row, the rows that BugsCronService records, by handing off to the
 * repository's findAll with no filtering of its own.
 */
package com.lanravio.webapi.services;

import com.lanravio.webapi.entities.Bugs;
import com.lanravio.webapi.repositories.BugsRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BugService {

    @Autowired
    private BugsRepository bugsRepository;

    public List<Bugs> getAllBugs() {
        return bugsRepository.findAll();
    }
}
