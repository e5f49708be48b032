package com.garbevia.bestring.daos;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.garbevia.bestring.models.BaseModel;

import java.util.List;

/**
 * Common persistence operations for model types. The update methods match rows by whatever key
 * each implementation's update statement uses.
 */
public interface GenericDao<T extends BaseModel> {

    /**
     * Delete object using the given database
     */
    void delete(T t, SQLiteDatabase wdb);

    /**
     * Delete object
     */
    void delete(T t);

    /**
     * Save object
     */
    void save(T t) throws SQLiteException;

    /**
     * Update existing object
     */
    void update(T t);

    /**
     * Save list of objects
     */
    void saveList(List<T> ts) throws SQLiteException;

    /**
     * Delete list of objects
     */
    void deleteList(List<T> ts);

    /**
     * Finds all objects
     */
    List<T> findAll();

    /**
     * Finds all objects based on example object
     */
    List<T> findByExample(T t);

    /**
     * Finds one object based on example object and returns the first
     */
    T findOneByExample(T t);

}
