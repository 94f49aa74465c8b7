/*
 * Room database holding only the LocalOrder table at schema version 1; Room supplies the
 * implementation of orderDao when the database is built.
 */
package com.dalvaria.catappultpaysdk.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.dalvaria.catappultpaysdk.db.model.LocalOrder;

@Database(entities = {LocalOrder.class}, version = 1, exportSchema = false)
public abstract class OrderDataBase extends RoomDatabase {

    public abstract OrderDao orderDao();
}
