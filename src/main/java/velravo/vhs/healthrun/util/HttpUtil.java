/*
 * Sends form POST requests through one lazily created, shared Apache HttpClient and returns the
 * response body as a string. Both posting methods lock on the class, so their calls run one at a
 * time. Each sets the shared client's connect and read timeouts before executing, so the last
 * caller's values stay on the client. postMutiPart sends fields as UTF-8 text parts plus file
 * parts, while post URL-encodes its fields after appending a fixed company field. Each returns the
 * body only for status 200, and null for any other status or any exception.
 */
package velravo.vhs.healthrun.util;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpUtil
{
 /**
  * Created on first use by getHttpClient and kept for the life of the process; the post methods
  * assign it back to that same instance.
  */
 private static HttpClient client  = null;
 private static final CommonLog log = LogFactory.createLog();
 
 /**
  * Creates the client on the first call and returns the same instance after that; it takes no lock
  * itself, while the post methods call it holding the class lock.
  */
 public static HttpClient getHttpClient()
 {
  if (client == null)
  {
   client = new DefaultHttpClient();                                                               
  }
  return client;
 }

 public synchronized static String postMutiPart(int connection_timeout,int so_timeout,String url,List<NameValuePair> parameters,Map<String, File> files)
 {
  log.e(url);
  if (parameters != null)
  {
   for(NameValuePair nvp:parameters)
   {
    log.e(nvp.getName()+" = "+nvp.getValue());
   }
  }
  
  client = getHttpClient();
  
  // Both timeouts are in milliseconds and are stored on the shared client, so they also apply to
  // later requests that do not set them again.
  client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connection_timeout);
  client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, so_timeout);
  HttpPost post = new HttpPost(url);
  
  String strResult = null;

  try
  {
   MultipartEntity multipartEntity = new MultipartEntity();
   if (parameters != null)
   {   
    for (NameValuePair nameValuePair : parameters)
    {
     // Each parameter becomes a text part named after the pair's name, with its value encoded as
     // UTF-8.
     multipartEntity.addPart(nameValuePair.getName(), new StringBody(nameValuePair.getValue(), Charset.forName("utf8")));
    }
   }
   if (files != null)
   {
    for (Entry<String, File> entry : files.entrySet())
    {
     // Map keys become the part names for the files.
     multipartEntity.addPart(entry.getKey(), new FileBody(entry.getValue()));
    }
   }
   post.setEntity(multipartEntity);
   HttpResponse httpResponse = client.execute(post);
   // Only exactly 200 counts as success, so any other 2xx code also returns null.
   if (httpResponse.getStatusLine().getStatusCode() == 200)
   {
    strResult = EntityUtils.toString(httpResponse.getEntity());
   }
   else
   {
    // An unread error body would keep the shared client's only connection allocated for good.
    EntityUtils.consume(httpResponse.getEntity());
   }
  } catch (Exception e)
  {
   // Any failure, such as a timeout or a file that can't be read, is only printed, and the method
   // returns null.
   e.printStackTrace();
  }
  
  if(strResult != null)  log.i(strResult);
  return strResult;
 }

 public synchronized static String post(int connection_timeout,int so_timeout,String url,List<NameValuePair> parameters)
 {
  // Appends to the caller's list, so the list must be mutable, and passing the same list again
  // adds another company entry each time.
  parameters.add(new BasicNameValuePair("company","vhs"));
  log.e(url);
  for(NameValuePair nvp:parameters)
  {
   log.e(nvp.getName()+" = "+nvp.getValue());
  }
  client = getHttpClient();
  
  client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connection_timeout);
  client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, so_timeout);
  HttpPost post = new HttpPost(url);
  
  String strResult = null;

  try
  {
   // The appended company field is encoded into the body along with the caller's fields.
   UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters,"utf-8");
   post.setEntity(entity);
   HttpResponse httpResponse = client.execute(post);
   if (httpResponse.getStatusLine().getStatusCode() == 200)
   {
    strResult = EntityUtils.toString(httpResponse.getEntity());
    log.e(strResult);
   }
   else
   {
    // An unread error body would keep the shared client's only connection allocated for good.
    EntityUtils.consume(httpResponse.getEntity());
   }
  } catch (Exception e)
  {
   e.printStackTrace();
  }
  
  if(strResult != null)  log.i(strResult);
  return strResult;
 }
}
