/*
 * Dispatches objects by tag through RxJava subjects held in one process-wide instance. Each
 * register call adds a fresh subject under the tag, post pushes the object into every subject
 * currently listed for that tag, and unregister drops one. All three methods lock the same
 * instance, so the map never changes during a post.
 */
package com.lanbetro.tv.Carcam.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/** 按 tag 分发消息的总线：register(tag) 得到该 tag 的消息流，post(tag, obj) 发给它们，unregister(tag, 流) 退订 */
public class RxBus {
    private static final RxBus instance = new RxBus();
    private final HashMap<Object, List<Subject<Object, Object>>> subjects = new HashMap<>();

    public static RxBus get() {
        return instance;
    }

    public synchronized <T> Observable<T> register(Object tag) {
        // A new serialized subject per call lets several subscribers share one tag and lets post
        // run from any thread.
        Subject<Object, Object> subject = PublishSubject.create().toSerialized();
        if (!subjects.containsKey(tag)) {
            subjects.put(tag, new ArrayList<Subject<Object, Object>>());
        }
        subjects.get(tag).add(subject);
        return (Observable<T>) (Observable) subject;
    }

    public synchronized void unregister(Object tag, Observable<?> observable) {
        List<Subject<Object, Object>> list = subjects.get(tag);
        if (list != null) {
            // Removal matches by identity, so the caller must pass the exact Observable that
            // register returned; an emptied list stays in the map.
            list.remove(observable);
        }
    }

    public synchronized void post(Object tag, Object obj) {
        List<Subject<Object, Object>> list = subjects.get(tag);
        if (list != null) {
            for (Subject<Object, Object> subject : list) {
                // PublishSubject replays nothing, so only subscribers already attached receive the
                // object.
                subject.onNext(obj);
            }
        }
    }
}
