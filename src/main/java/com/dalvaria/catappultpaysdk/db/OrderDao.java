/*
 * Room access to LocalOrder rows: insert, update by primary key, and lookups by developer payload,
 * by purchase token or by state.
 */
package com.dalvaria.catappultpaysdk.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.dalvaria.catappultpaysdk.db.model.LocalOrder;

import java.util.List;

@Dao
public interface OrderDao {

    /**
     * 同一 developerPayload 再次拉起支付时保留已有订单（及其支付状态）
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertOneOrder(LocalOrder order);

    @Update
    void updateOrder(LocalOrder order);

    /**
     * Room returns null when no row matches.
     */
    @Query("SELECT * FROM LocalOrder WHERE developerPayload = :developerPayload")
    LocalOrder getLocalOrder(String developerPayload);

    @Query("SELECT * FROM LocalOrder WHERE purchaseToken = :purchaseToken")
    LocalOrder getLocalOrderByToken(String purchaseToken);

    /**
     * The varargs expand into the IN list, one bind parameter for each state.
     */
    @Query("SELECT * FROM LocalOrder WHERE orderState IN (:states)")
    List<LocalOrder> getOrdersInStates(int... states);

    /**
     * 已支付（1）或已消耗（2），但游戏服务器尚未验单的订单
     */
    default List<LocalOrder> getUnFinishedOrders() {
        return getOrdersInStates(1, 2);
    }
}
