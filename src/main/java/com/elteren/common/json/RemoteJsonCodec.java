/*
 * Converts between JSON text and the remote-management, card-profile and key data objects used by
 * CmsGateway, mostly through the flexjson library. Byte-based inputs are wrapped in a reader and
 * deserialized straight into the target class; several deserializers register an ObjectFactory
 * that builds ApduCommand (and in one case byte) properties by loading a class whose name is
 * assembled at run time from a short array, then calling its String constructor with the JSON
 * value. Serializers drop the class property and name the nested paths to write out. KeyValueStore
 * results come from McbpJsonObject, and splitJsonArray cuts an array into object strings by plain
 * text matching.
 */
package com.elteren.common.json;

import app.whitebox.ByteUtils;

import com.elteren.common.cms.CmsGateway;
import com.elteren.common.core.lde.data.DcSuk;
import com.elteren.common.core.lde.data.mobilecheck.MobileCheckResponse;
import com.elteren.common.core.mcbpcards.profile.DC_CP;
import com.elteren.common.remotemanagement.CMSActivationData;
import com.elteren.common.remotemanagement.CMSToken;
import com.elteren.common.remotemanagement.CMSValueName;
import com.elteren.common.remotemanagement.RemMgtInfo;
import com.elteren.common.remotemanagement.ServiceRequest;
import com.elteren.common.remotemanagement.ServiceResponse;
import com.elteren.common.remotemanagement.ProofContainer;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.c.KeyValueStore;
import com.elteren.mobile_api.util.runtime.reflect.ReflectionLoader;

import flexjson.ObjectBinder;
import flexjson.ObjectFactory;
import flexjson.JSONSerializer;
import flexjson.JSONDeserializer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;

import org.json.JSONException;

public class RemoteJsonCodec extends CmsGateway {

  /**
   * flexjson path whose elements parseActivationData binds as CMSValueName; the trailing "values"
   * refers to the entries of issuerConfig rather than the container itself.
   */
  private static final String ISSUER_CONFIG_KEY = "issuerConfig.values";

  @Override
  public KeyValueStore createStore() {
    return new McbpJsonObject();
    }

  @Override
  public DcSuk parseSuk(String jsonSuk){
    ByteUtils.logMessage("deserializeSUK", "Inside:--");
    // Two factories are registered: ApduCommand properties become instances of the reflectively
    // loaded class, and byte properties take the first byte that class yields; every other type
    // follows flexjson's defaults.
    return new JSONDeserializer<DcSuk>().use(ApduCommand.class, new ObjectFactory() {
          private final short[] encoded = {109, -3, -26, -90, -288, -302, -363, -237, -312, -293, -299, -295, -310,
                  -286, -317, -298, -288, -302, -291, -313, -287, -321, -351, -237, -298, -313, -293, -297, -307,
                  -306, -298, -285, -307, -359, -248, -277, -305, -315, -286, -369, 369};
          private int seed = 206;

          @Override
          public Object instantiate(ObjectBinder binder, Object value, Type type, Class expected) {
              // Errors are handled in layers: the innermost catch unwraps the cause of a
              // reflection failure (for example the constructor's own exception inside
              // InvocationTargetException), any Exception that results is printed and binds the
              // property to null, and anything else, such as an Error, is rethrown unchecked
              // through sneakyThrow.
              try {
                  try{
                      String text = value.toString();
                      try {
                          // With all seeds zero the decoder first reads array index 4 and returns
                          // a 38-character name.
                          return ReflectionLoader.loadClass(decodeClassName((byte) 0, (byte) 0, -1))
                                  .getDeclaredConstructor(String.class).newInstance(text);
                      } catch (Throwable ex) {
                          throw ex.getCause();
                      }
                  }catch(Exception ex){
                      ex.printStackTrace();
                      return null;
                  }
              } catch (Throwable thrown) {
                  throw sneakyThrow(thrown);
              }
          }

          // Decodes the name of the class to load.
          private String decodeClassName(byte lengthSeed, byte charSeed, int dataIndex) {
              // The name is built one char at a time: the first is 99 minus four times charSeed,
              // each later one is the previous char plus the next array entry plus 300 (a previous
              // char of 100 and an entry of -290 give 110), and the loop stops once 38 plus twice
              // lengthSeed chars are written.
              dataIndex += 4;
              int outIndex = 0;
              int current = 99 - 4 * charSeed;
              short[] data = encoded;
              int length = 2 * lengthSeed;
              length += 38;
              char[] chars = new char[length];
              int previous = 0;
              int delta = 0;
              boolean emit;
              if (data == null) {
                  previous = current;
                  delta = length;
                  emit = false;
              } else {
                  emit = true;
              }
              while (true) {
                  if (emit) {
                      chars[outIndex++] = (char) current;
                      if (outIndex == length) {
                          return new String(chars);
                      }
                      previous = current;
                      dataIndex++;
                      delta = data[dataIndex];
                      emit = false;
                      continue;
                  }
                  current = previous + delta + 300;
                  emit = true;
              }
          }

          // Rethrows a checked throwable without declaring it.
          @SuppressWarnings("unchecked")
          private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
              // T erases to Throwable, so this unchecked cast lets a checked exception leave
              // without being declared; the RuntimeException return type only lets callers write
              // throw, since the method never returns normally.
              throw (T) thrown;
          }
      }).use(byte.class, new ObjectFactory() {
          private final short[] encoded = {127, -54, 66, 24, -288, -302, -363, -237, -312, -293, -299, -295, -310,
                  -286, -317, -298, -288, -302, -291, -313, -287, -321, -351, -237, -298, -313, -293, -297, -307,
                  -306, -298, -285, -307, -359, -248, -277, -305, -315, -286, -369, 369};
          private int seed = 180;

          @Override
          public Object instantiate(ObjectBinder binder, Object value, Type type, Class expected) {
              try {
                  try{
                      // Builds the same kind of instance as the ApduCommand factory, calls its
                      // getBytes reflectively and binds only the first byte; an empty array makes
                      // byteArr[0] throw, which the catch below turns into null.
                      String text = value.toString();
                      Object temp;
                      try {
                          temp = ReflectionLoader.loadClass(decodeClassName(0, (short) 0, 0))
                                  .getDeclaredConstructor(String.class).newInstance(text);
                      } catch (Throwable ex) {
                          throw ex.getCause();
                      }
                      byte[] byteArr;
                      try {
                          byteArr = (byte[])ReflectionLoader.loadClass(decodeClassName(0, (short) 0, 0)).getMethod("getBytes").invoke(temp);
                      } catch (Throwable ex) {
                          throw ex.getCause();
                      }
                      return byteArr[0];
                  }catch(Exception ex){
                      ex.printStackTrace();
                      return null;
                  }
              } catch (Throwable thrown) {
                  throw sneakyThrow(thrown);
              }
          }

          // Decodes the name of the class to load.
          private String decodeClassName(int indexSeed, short lengthSeed, int charSeed) {
              // Same scheme as the ApduCommand decoder, but the start index is 3 minus four times
              // indexSeed and the first char is 99 minus twice charSeed; with zero seeds it also
              // reads from index 4 and yields 38 chars.
              int length = 2 * lengthSeed;
              length += 38;
              short[] data = encoded;
              int current = 99 - 2 * charSeed;
              int dataIndex = 3 - 4 * indexSeed;
              int outIndex = 0;
              char[] chars = new char[length];
              int previous = 0;
              int delta = 0;
              boolean emit;
              if (data == null) {
                  previous = current;
                  delta = length;
                  emit = false;
              } else {
                  emit = true;
              }
              while (true) {
                  if (emit) {
                      chars[outIndex] = (char) current;
                      if (++outIndex == length) {
                          return new String(chars);
                      }
                      previous = current;
                      dataIndex++;
                      delta = data[dataIndex];
                      emit = false;
                      continue;
                  }
                  current = previous + delta + 300;
                  emit = true;
              }
          }

          // Rethrows a checked throwable without declaring it.
          @SuppressWarnings("unchecked")
          private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
              throw (T) thrown;
          }
      }).deserialize(jsonSuk, DcSuk.class);
  }

    @Override
    public CMSToken fetchTokenForCard(ApduCommand data) {
        // InputStreamReader without a charset decodes the bytes with the platform default
        // encoding.
        InputStream stream = new ByteArrayInputStream(data.getBytes());
        Reader reader = new InputStreamReader(stream);

        JSONDeserializer<CMSToken> deserializer = new JSONDeserializer<>();
        return deserializer.deserialize(reader, CMSToken.class);
    }

    @Override
    public CMSToken parseCmsToken(String data){
        JSONDeserializer<CMSToken> deserializer = new JSONDeserializer<>();
        return deserializer.deserialize(data, CMSToken.class);
    }

    @Override
    public RemMgtInfo fetchRemMgtInfo(ApduCommand data) {
        InputStream stream = new ByteArrayInputStream(data.getBytes());
        Reader reader = new InputStreamReader(stream);
        JSONDeserializer<RemMgtInfo> deserializer = new JSONDeserializer<>();
        RemMgtInfo remMgtInfo = deserializer.use(ApduCommand.class, new ObjectFactory() {
                private final short[] encoded = {124, -38, -82, 27, 288, 302, 363, 237, 312, 293, 299, 295, 310, 286,
                        317, 298, 288, 302, 291, 313, 287, 321, 351, 237, 298, 313, 293, 297, 307, 306, 298, 285, 307,
                        359, 248, 277, 305, 315, 286, 369, -369};
                private int seed = 245;

                @Override
                public Object instantiate(ObjectBinder binder, Object value, Type type, Class expected) {
                    try {
                        try{
                            String text = value.toString();
                            try {
                                return ReflectionLoader.loadClass(decodeClassName((short) 0, (byte) 0, 0))
                                        .getDeclaredConstructor(String.class).newInstance(text);
                            } catch (Throwable ex) {
                                throw ex.getCause();
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                            return null;
                        }
                    } catch (Throwable thrown) {
                        throw sneakyThrow(thrown);
                    }
                }

                // Decodes the name of the class to load.
                private String decodeClassName(short charSeed, byte lengthSeed, int indexSeed) {
                    // This variant subtracts each entry instead of adding it: next char = previous
                    // - entry + 300, and the first char is 99 minus twice charSeed.
                    int current = 99 - 2 * charSeed;
                    // outIndex starts at -1 and end is decremented below, so with zero seeds 38
                    // chars are still written, reading array indices 4 through 40.
                    int outIndex = -1;
                    short[] data = encoded;
                    int end = 38 - 4 * lengthSeed;
                    int dataIndex = 3 - 3 * indexSeed;
                    char[] chars = new char[end];
                    end--;
                    int previous = 0;
                    int delta = 0;
                    boolean emit;
                    if (data == null) {
                        previous = dataIndex;
                        delta = current;
                        emit = false;
                    } else {
                        emit = true;
                    }
                    while (true) {
                        if (emit) {
                            outIndex++;
                            chars[outIndex] = (char) current;
                            dataIndex++;
                            if (outIndex == end) {
                                return new String(chars);
                            }
                            previous = current;
                            delta = data[dataIndex];
                            emit = false;
                            continue;
                        }
                        current = previous + -delta + 300;
                        emit = true;
                    }
                }

                // Rethrows a checked throwable without declaring it.
                @SuppressWarnings("unchecked")
                private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                    throw (T) thrown;
                }
            }).deserialize(reader, RemMgtInfo.class);
        // The reader only wraps in-memory bytes and the result is already parsed, so a failure on
        // close changes nothing and is ignored.
        try {
            reader.close();
        }catch (Exception e){
            //IGNORE
        }
        return remMgtInfo;
    }

    @Override
    public ServiceRequest buildServiceRequest(ApduCommand data) {
        InputStream stream = new ByteArrayInputStream(data.getBytes());
        Reader reader = new InputStreamReader(stream);
        JSONDeserializer<ServiceRequest> deserializer = new JSONDeserializer<>();
        ServiceRequest serviceRequest = deserializer.use(ApduCommand.class, new ObjectFactory() {
                // Here ApduCommand-typed properties receive a String copy of the raw JSON value
                // instead of a reflectively built object; a failure prints the trace and binds
                // null.
                @Override
                public Object instantiate(ObjectBinder binder, Object value, Type type, Class expected) {
                    try{
                        return new String(value.toString());
                    }catch(Exception ex){
                        ex.printStackTrace();
                        return null;
                    }
                }
            }).deserialize(reader, ServiceRequest.class);
        return serviceRequest;
    }

    @Override
    public CMSActivationData parseActivationData(String data){
        JSONDeserializer<CMSActivationData> deserializer = new JSONDeserializer<>();
        // Without the path hint flexjson would build the issuerConfig entries as plain maps; with
        // it they are bound as CMSValueName.
        return deserializer.use(ISSUER_CONFIG_KEY, CMSValueName.class)
                .deserialize(data, CMSActivationData.class);
    }

    @Override
    public String buildRequestString(ProofContainer proofContainer) {
        JSONSerializer objectSerializer = new JSONSerializer();
        // flexjson otherwise writes each object's class property into the output; "*.class" leaves
        // only the data fields.
        objectSerializer.exclude("*.class");
        return objectSerializer.serialize(proofContainer);
    }

    @Override
    public String parseServiceResponse(ServiceResponse data) {
        JSONSerializer objectSerializer = new JSONSerializer();
        objectSerializer.exclude("*.class");
        // Same serializer setup as buildRequestString: class properties are dropped and flexjson's
        // shallow defaults decide the rest.
        return objectSerializer.serialize(data);
    }

    @Override
    public DC_CP loadCardProfile(ApduCommand data) {
        InputStream stream = new ByteArrayInputStream(data.getBytes());
        Reader reader = new InputStreamReader(stream);

        JSONDeserializer<DC_CP> deserializer = new JSONDeserializer<>();
        DC_CP cardProfile = deserializer.use(ApduCommand.class, new ObjectFactory() {
                private final short[] encoded = {109, -3, -26, -90, 288, 302, 363, 237, 312, 293, 299, 295, 310, 286,
                        317, 298, 288, 302, 291, 313, 287, 321, 351, 237, 298, 313, 293, 297, 307, 306, 298, 285, 307,
                        359, 248, 277, 305, 315, 286, 369, -369};
                private int seed = 136;

                @Override
                public Object instantiate(ObjectBinder binder, Object value, Type type, Class expected) {
                    try {
                        try {
                            String text = value.toString();
                            try {
                                return ReflectionLoader.loadClass(decodeClassName((short) 0, (short) 0, (short) 0))
                                        .getDeclaredConstructor(String.class).newInstance(text);
                            } catch (Throwable ex) {
                                throw ex.getCause();
                            }
                        }catch(Exception ex){
                            // Unlike the other factories, an Exception here binds null silently,
                            // without printing a trace.
                            return null;
                        }
                    } catch (Throwable thrown) {
                        throw sneakyThrow(thrown);
                    }
                }

                // Decodes the name of the class to load.
                private String decodeClassName(short indexSeed, short charSeed, short lengthSeed) {
                    // Here dataIndex advances in the compute step, after its entry is read, so it
                    // starts at 4 minus three times indexSeed; with zero seeds end becomes 37,
                    // chars 0 through 37 are written and entries 4 through 40 are read.
                    int outIndex = 0;
                    short[] data = encoded;
                    int current = 99 - 4 * charSeed;
                    int dataIndex = 4 - 3 * indexSeed;
                    int end = 3 * lengthSeed;
                    end += 38;
                    char[] chars = new char[end];
                    end--;
                    int previous = 0;
                    int delta = 0;
                    boolean emit;
                    if (data == null) {
                        previous = current;
                        delta = dataIndex;
                        emit = false;
                    } else {
                        emit = true;
                    }
                    while (true) {
                        if (emit) {
                            chars[outIndex] = (char) current;
                            if (outIndex == end) {
                                return new String(chars);
                            }
                            previous = current;
                            outIndex++;
                            delta = data[dataIndex];
                            emit = false;
                            continue;
                        }
                        dataIndex++;
                        current = previous + -delta + 300;
                        emit = true;
                    }
                }

                // Rethrows a checked throwable without declaring it.
                @SuppressWarnings("unchecked")
                private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                    throw (T) thrown;
                }
            }).deserialize(reader, DC_CP.class);
        return cardProfile;
    }

    // Splits a JSON array of objects into the text of each object.
    @Override
    public String[] splitJsonArray(String array) {
        // Example: [{"a":1},{"b":2}] loses its brackets, splits on "},{" into {"a":1 and "b":2},
        // and the braces eaten by the split are restored, giving {"a":1} and {"b":2}.
        String newArray=array.substring(array.indexOf( "[")+1);
        // The end index is taken from the original string minus one for the dropped "[", so the
        // trim lines up only when "[" is the first character.
        String finalArray=newArray.substring(0, array.lastIndexOf( "]")-1);
        // The split matches the raw text "},{", so a nested object containing that sequence is cut
        // too; elements must not contain it.
        String[] strArray=finalArray.split( "\\},\\{");
        strArray[0]=strArray[0]+"}";
        // Middle elements lost a brace at both ends; the first lost only its closing one and the
        // last only its opening one.
        for(int i=1;i<strArray.length-1;i++) {
           strArray[i]="{"+strArray[i];
           strArray[i]=strArray[i]+"}"; 
        }
        strArray[strArray.length-1]="{"+strArray[strArray.length-1];
        // A single object got both an extra closing and opening brace above, e.g. {"a":1} became
        // {{"a":1}}, and this strips that pair; an empty array "[]" ends up as one empty string.
        if(strArray.length==1) {
        	strArray[0]=strArray[0].substring(1,strArray[0].length()-1);
        }
       return strArray;
  }

    @Override
    public KeyValueStore parseStore(String mbLdeString){
        try{
            // Malformed text gives null rather than an exception, so callers have to check the
            // result.
            return new McbpJsonObject(mbLdeString);
        }catch (JSONException e){
            return null;
        }
    }

    @Override
    public String extractMobileCheckResult(MobileCheckResponse mobileCheckResponse) {
        // flexjson skips collections and arrays unless their path is included, so each include
        // names a nested path to write in full, down to the transaction data of each card profile.
        JSONSerializer objectSerializer = new JSONSerializer();
        objectSerializer.exclude("*.class");
        objectSerializer.include("MPA_Data");
        objectSerializer.include("MPA_Data.mobileDeviceData");
        objectSerializer.include("MPA_Data.MPA_SpecificData");
        objectSerializer.include("MPA_Data.cardProfiles");
        objectSerializer.include("MPA_Data.cardProfiles.transactionData");
        return objectSerializer.serialize(mobileCheckResponse);
    }

    public String toCardProfilesJson(Object object) {
    // Same shallow rule: the includes make the card-profile list and the contactless payment
    // records appear in the output.
    JSONSerializer objectSerializer = new JSONSerializer();
    objectSerializer.exclude("*.class");
    objectSerializer.include("MPA_Data.cardProfiles");
    objectSerializer.include("DC_CP_MPP.contactlessPaymentData.records");
    return objectSerializer.serialize(object);
  }
}
