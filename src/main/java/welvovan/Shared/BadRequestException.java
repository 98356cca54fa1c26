package welvovan.Shared;

/**
 * An exception type for bad requests.
 * 
 */
public class BadRequestException extends Exception {
    
    public BadRequestException()
    {
        super();
    }
    public BadRequestException(String xml)
    {
        super(xml);
    }

}
