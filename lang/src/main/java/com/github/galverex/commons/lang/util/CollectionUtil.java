/*
 * Strips null elements from arrays, returning either a typed array or a list. The class also
 * exposes the Commons Collections CollectionUtils statics by inheritance.
 */
package com.github.galverex.commons.lang.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class CollectionUtil extends CollectionUtils{
    
    /**
     * Copies non-null elements in order and prints the running size to standard output. A null
     * array throws NullPointerException in the loop.
     */
    private static <E> List<E> toNotNullList(E[] c){
        List<E> list = new ArrayList<E>();
        System.out.println(list.size());
        for(E obj:c){
            if(null!=obj){
                list.add(obj);
                System.out.println(list.size());
            }
        }
        return list;
    }
    
    public static <E> List<E> toNotNullList(E[] c,Class<E> clazz){
        E[] array = toNotNullArray(c,clazz);
        // Arrays.asList gives a fixed-size list backed by the array, so add or remove throws
        // UnsupportedOperationException.
        return Arrays.asList(array);
    }
    
    public static <E> E[] toNotNullArray(E[] c,Class<E> clazz){
        List<E> list = toNotNullList(c);
        // Array.newInstance makes a real clazz[] so the unchecked cast holds. For example, {"a",
        // null, "b"} gives a String[] of length 2 holding "a" and "b".
        E[] array = (E[])Array.newInstance(clazz, list.size());
        for(int i=0;i<list.size();i++){
            array[i]=list.get(i);
        }
        return array;
    }
    
    public static void main(String []args){
        String[] arrayWithNull = new String[]{"a",null,"b"};
        List<String> listWithNull = Arrays.asList(arrayWithNull);
        List<String> list = new ArrayList<String>();
        list.add("a");
        list.add("b");
        Object[] objects = list.toArray();
        String[] array = new String[list.size()];
        for(int i=0;i<list.size();i++){
            array[i] = list.get(i);
        }
        String[] arrayFromList = Arrays.asList(array).toArray(new String[0]);
        String[] notNullArray = CollectionUtil.toNotNullArray(array, String.class);
        System.out.println();
    }
}
