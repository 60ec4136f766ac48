package net.cylalix.app.eyu.entity;

/**
 * Tag type of the voice attachment views in the notice detail screens.
 */
public class WorkMessageItem {

}
