package app.di;

/**
 * ActivityRetainedCImpl implements these interfaces through its a() and b() methods.
 */
public abstract class ActivityRetainedComponentBase implements h7.b_2, dagger.hilt.android.internal.managers.a_2.a_3,
        dagger.hilt.android.internal.managers.b_2.d_2, m7.a_2 {
}
