package app.di;

/**
 * ViewModelCImpl extends this class, and ViewModelComponentBuilder.a() returns it.
 */
public abstract class ViewModelComponentBase implements h7.c_2, k7.c_2.b_2, m7.a_2 {
}
