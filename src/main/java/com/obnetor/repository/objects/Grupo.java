package com.obnetor.repository.objects;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Objeto en JAVA que representa un grupo. Se utiliza para recoger grupos y
 * subgrupos heredados de un determinado objeto del repositorio.
 * 
 */
public class Grupo implements Serializable {

private static final long serialVersionUID = 1L;
	
private String nombre;
/**
 * Both constructors start this as an empty map, so getSubgrupos returns null only after
 * setSubgrupos(null). Each value is itself a Grupo, which lets groups nest to any depth.
 */
private HashMap<String, Grupo> subgrupos;



public Grupo() {

	this.subgrupos = new HashMap<String, Grupo>();
}

public Grupo(String nombre) {
	super();
	this.nombre = nombre;
	this.subgrupos = new HashMap<String, Grupo>();
}
public String getNombre() {
	return nombre;
}

public void setNombre(String nombre) {
	this.nombre = nombre;
}

public HashMap<String, Grupo> getSubgrupos() {
	return subgrupos;
}

public void setSubgrupos(HashMap<String, Grupo> subgrupos) {
	this.subgrupos = subgrupos;
}

}
