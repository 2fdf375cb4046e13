package net.caldetra.mea.view.listeners;

/** A tap on an item known by a numeric id. */
public interface IdLngListener {
    void onClick(long id);
}
