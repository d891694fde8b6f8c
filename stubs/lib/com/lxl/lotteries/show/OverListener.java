/*
 * Stand-in for OverListener of the lottery view library com.lxl.lotteries.show, which no registry serves. Written
 * from the app's callers only: ErinieShow tells it the draw once the card is scratched open.
 */
package com.lxl.lotteries.show;

import com.welritra.redwine.dao.LuckyDraw;

public interface OverListener {
    void result(LuckyDraw result);
}
