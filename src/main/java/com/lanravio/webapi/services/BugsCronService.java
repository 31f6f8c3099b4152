package com.lanravio.webapi.services;

import com.lanravio.webapi.entities.Bugs;
import com.lanravio.webapi.repositories.BugsRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/** Stores errors caught by crons and services; never throws. */
@Service
public class BugsCronService {

    @Autowired
    private BugsRepository bugsRepository;

    /** Runs in its own transaction so the row survives a rollback of the caller's transaction. */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void SaveBugCron(String contexte, String message) {
        try {
            Bugs bug = new Bugs();
            bug.setContexte(contexte);
            bug.setMessage(message);
            bugsRepository.save(bug);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
