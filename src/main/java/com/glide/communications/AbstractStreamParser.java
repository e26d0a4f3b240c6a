package com.glide.communications;

import com.glide.communications.json.Header;
import com.glide.communications.json.Tuple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractStreamParser 
{
  protected Iterator<List<Tuple>> fBufferIterator;
  private   List<String>          fHeaders;
  private   Map<String, Header>   fHeaderMap;   
  protected long                  fParsedRecordCount = 0;
  
  
  /**
   * Gets the next row of data
   * 
   * @return The row of data
   * @throws Exception
   */
  public abstract List<Tuple> getNext() throws Exception;
  
  
  /**
   * Are there any rows left to read
   * 
   * @return True if there are more rows to read otherwise false
   */
  public abstract boolean hasNext();


  /**
   * Preview a given number of rows
   * 
   * @param sampleSize The number of rows to sample
   * 
   * @throws Exception
   */
  protected void loadHeaders(int sampleSize) throws Exception 
  {
    List<List<Tuple>> buffer = new ArrayList<>();

    // Reset on every call, so a second call discards the earlier headers and buffered rows.
    fHeaders = new ArrayList<String>();
    fHeaderMap = new HashMap<String, Header>();

    // Reads at most sampleSize rows, fewer if the source runs out. Zero or a negative size reads
    // none and leaves the headers empty. Rows read here are consumed from the source and kept in
    // fBufferIterator.
    for(int i = 0; i < sampleSize && hasNext(); i++) 
    {

      List<Tuple> values = getNext();
      buffer.add(values);

      for(Tuple entry : values) 
      {

        // fHeaders keeps keys in first-seen order across all sampled rows.
        if(!fHeaders.contains(entry.getKey())) 
        {
          fHeaders.add(entry.getKey());
        }

        if(!fHeaderMap.containsKey(entry.getKey())) 
        {
          fHeaderMap.put(entry.getKey(), new Header(entry.getKey()));
        }

        Header header = fHeaderMap.get(entry.getKey());

        // Null values leave the header's length untouched.
        if(entry.getValue() != null) 
        {
          header.setLength(entry.getValue().length());
        }
      }
    }

    fBufferIterator = buffer.iterator();
  }

  
  /**
   * Null until loadHeaders has run. Returns the live list.
   */
  public List<String> getHeaders()
  {
    return this.fHeaders;
  }

  
  public Map<String, Header> getHeaderMap()
  {
    return this.fHeaderMap;
  }

  
  public long getParsedRecordCount()
  {
    return fParsedRecordCount;
  }
}
