/*
 * Plain holder for one product's name, description, SKU and price, all as text.
 */
package com.melvetia.like.vk;

public class Product {
    public String name;
    public String description;
    public String sku;
    public String price;
}
