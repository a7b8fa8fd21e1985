package com.nornera.android.core.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public abstract class JsonModel implements JsonParsable
{
  private static final long serialVersionUID = -785077552829875330L;

  public JsonModel()
  {
  }

  /**
   * Parses at construction, so subclass field initializers run afterwards and can overwrite parsed
   * values.
   */
  public JsonModel(JSONObject jsonObject) throws JsonMappingException
  {
    parseFromJSON(jsonObject);
  }

  @Override
  public void parseFromJSON(JSONObject jsonObject) throws JsonMappingException
  {
    JsonMapper.fromJson(jsonObject, this);
  }

  @Override
  public JSONObject parseToJSON() throws JsonMappingException
  {
    return JsonMapper.toJson(this);
  }

  /**
   * Runtime retention is needed because JsonMapper reads these annotations by reflection.
   */
  @Retention(RetentionPolicy.RUNTIME)
  public @interface JsonField
  {
    String key();

    boolean required() default false;
  }
}
