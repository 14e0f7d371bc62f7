package com.easy.caculate.ban_phim;

/**
 * Actions a keypad can send: right, left, delete, clear all, stod, a key by id, next.
 */
public interface KeyBoardManager {
    /** *
     * right
     * left
     * delete
     * ac
     * stod
     * clear to nut
     * next
     * **/

    void clickRight();
    void clickLeft();
    void clickDelete();
    void clickAc();
    void clickStod();
    void clickToNut(int idS);
    void clickNext();

}
