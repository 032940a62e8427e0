/*
 * Builds a money offer whose price and time label are both drawn at random at construction.
 */
package com.galrelor.chengyuyipinguan.ExChange.bean;

import java.util.Random;

public class MoneyBean {
    private double price;
    private String times;

    public MoneyBean(){
        Random rand = new Random();
        // nextInt(11) gives 0 to 10, so price runs from 0.10 to 0.20 in steps of 0.01; a draw of 5
        // gives 15/100 = 0.15.
        price = ((double)(10+rand.nextInt(11)))/100;
        if (Math.random()>=0.5){
            setTimes("15''");
        }else {
            setTimes("30''");
        }
    }


    public double getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }
}
