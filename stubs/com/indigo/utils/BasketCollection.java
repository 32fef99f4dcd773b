// Stand-in for the platform's basket store: baskets by id (callers lock the store while they copy it).
package com.indigo.utils;

import com.indigo.base.Basket;
import java.util.Hashtable;

public class BasketCollection extends Hashtable<String, Basket> {
    private static final long serialVersionUID = 1L;
}
