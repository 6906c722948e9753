/*
 * Holds an integer counter that notifies its observers after each change and, when asked, maps its
 * current value to a mode number. Mode keeps its previous value until changeMode is called.
 */
package com.quavatec.flashlight;

import java.util.Observable;

public class Counter extends Observable {
    private int counter;
    private int mode;

    public Counter(int counter){this.counter=counter;}

    public Counter(int counter,int mode){
        this.counter=counter;
        this.mode=mode;
    }

    public void setCounter(int counter){
        this.counter=counter;
        // Without setChanged, notifyObservers would not notify anyone.
        setChanged();
        notifyObservers();
    }

    public int getCounter(){return counter;}

    public void incCounter(){
        counter++;
        setChanged();
        notifyObservers();
    }

    public void decCounter(){
        counter--;
        setChanged();
        notifyObservers();
    }

    public int getmode(){return mode;}

    /**
     * Example: 0 gives mode 0, values 1 to 7 give 3, 8 gives 1, 9 gives 4 and 10 gives 2. A
     * negative value or a value above 10 leaves mode unchanged.
     */
    public void changeMode(){
        if(counter==0){
            mode = 0;
        }else if(counter>0 && counter<8){
            mode = 3;
        }else if(counter==8){
            mode = 1;
        }else if(counter==9){
            mode = 4;
        }else if(counter==10){
            mode = 2;
        }
    }

}
