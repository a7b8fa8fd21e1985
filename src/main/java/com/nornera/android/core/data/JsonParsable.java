package com.nornera.android.core.data;

import java.io.Serializable;

import org.json.JSONObject;

/*
 * Interface to parse a JSON object
 */
public interface JsonParsable extends Serializable
{

  /**
   * Fills this object in place from the given JSON.
   */
  void parseFromJSON(JSONObject jsonObject) throws JsonMappingException;

  JSONObject parseToJSON() throws JsonMappingException;
}
