/*
 * Keeps application settings in a properties file in the app's files directory, held in memory in
 * properties. load fills that object from the file and creates an empty file when none exists;
 * getPropertie reads one key, and save merges new pairs and rewrites the whole file. Failures
 * return false and leave a message in error, which neither method clears.
 */
package br.com.valvitec.model;

import android.content.Context;

import br.com.valvitec.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Configuracao {

  
  private final String CONFIG_FILE = "app.config.properties";
  public Context context;
  public Properties properties;
  
  public String error = null; 

  public Configuracao(Context context) {
      this.context = context;
      properties = new Properties();
  }

  /**
   * On a first run the file is missing, so createNewFile makes it empty and properties stays
   * empty, yet load still returns true.
   */
  public boolean load() {
    // try to load properties
	try {
		File f = new File(this.context.getFilesDir().getPath() + "/"+ CONFIG_FILE);
		if( f.exists() ) {
		  try (FileInputStream in = new FileInputStream(f)) { properties.load(in); }
		  return true;
		}else{
		   if( f.createNewFile() ) {
		       try (FileInputStream in = new FileInputStream(f)) { properties.load(in); }
		       return true;
		   }else{
		      error = "Impossível Criar Arquivo de Configuração!";
		   }
		}
	
	 } catch (IOException ioe) {
		 error = "Exception " + Tools.getStringFromPrintStackTrace(ioe);
	 }
	 return false;
  }
  

  /**
   * Returns null for a key absent from the file, or when load has not been called.
   */
  public String getPropertie(String key) {
    return properties.getProperty(key);
  }

  /**
   * Pairs are merged into the in-memory set first, so keys loaded earlier that are not in items
   * are written back unchanged. A null key or value makes setProperty throw NullPointerException,
   * which escapes because the loop sits outside the try.
   */
  public boolean save(HashMap<String,String> items) {

   for(Map.Entry<String, String> item : items.entrySet()) {
      properties.setProperty(item.getKey(),item.getValue());
   }

    try {
      try (FileOutputStream out = new FileOutputStream(this.context.getFilesDir().getPath() + "/"+ CONFIG_FILE)) { properties.store(out, null); }
      return true;
    } catch(FileNotFoundException e) {
    	error = "Exception " + Tools.getStringFromPrintStackTrace(e);
    } catch (IOException ioe) {
    	error = "Exception " + Tools.getStringFromPrintStackTrace(ioe);
    }catch (Exception ex){
    	error = "Exception " + Tools.getStringFromPrintStackTrace(ex);
    }
    
    return false;
  }
}
