/*
 * Static holder that forwards app lifecycle calls to a shared repository, which must be assigned
 * before either call is made.
 */
package com.calrelor.im.droid.domian;

import com.calrelor.im.droid.domian.repository.IMDRepository;

public class Source {


    public static IMDRepository imdRepository;




    public static void onCreate(){

        imdRepository.onCreate();

    }

    public static void onDestroy(){

        imdRepository.onDestroy();
    }







}
