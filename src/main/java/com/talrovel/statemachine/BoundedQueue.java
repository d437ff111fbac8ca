/*
 * Fixed-size ring buffer shared between threads. offer writes at tail and poll reads at head, both
 * synchronized on the queue, and one slot stays empty so that head equal to tail means empty.
 */
package com.talrovel.statemachine;

public class BoundedQueue<E> {
    private E[] items;

    int head;
    int tail;

    public BoundedQueue() {
        this(3000);
    }

    @SuppressWarnings("unchecked")
    public BoundedQueue(int maxSize) {
        items = (E[]) new Object[maxSize];
        head = 0;
        tail = 0;
    }

    public synchronized E poll()
    {
        if(tail == head)
        {
            return null;
        }

        E ans = items[head];
        head = (head +1) % items.length;
        return ans;
    }

    public synchronized boolean offer(E e)
    {
        // Full when advancing tail would land on head, so a queue built with maxSize holds at most
        // maxSize-1 items; for example, 20 slots hold 19.
        if((tail+1)%items.length == head)
        {
            return false;
        }

        items[tail] = e;
        tail = (tail + 1) % items.length;
        return true;
    }
}
