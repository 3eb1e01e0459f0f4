/*
 * Converts between a 4x4 transformation matrix and a location given as three translations and
 * three rotation angles, with unit conversion through the wt.units types. Matrices hold meters and
 * radians. getMatrix4dFromLocation converts the caller's units into "m" and "r", builds the
 * rotation as Z times Y times X, then sets translation and scale. getLocationFromMatrix reads
 * translation and Euler angles back out and formats them in the caller's units. Number formatting
 * and parsing follow the locale of the current WTContext, and conversion failures are logged at
 * trace level and replaced by fallback values instead of being thrown.
 */
package com.lorlevik.core.meta.common;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.units.FloatingPointWithUnits;
import wt.units.Unit;
import wt.units.UnitFormatException;
import wt.util.WTContext;
import wt.util.WTPropertyVetoException;

public class Matrix4dHelper {
   
    private final static String SPACE = " ";
    private static final Logger logger = LogR.getLogger(Matrix4dHelper.class.getName());
 
    /**
     * Produces six space-separated fields, x y z and then the rotations about X, Y and Z. Each
     * field is converted from meters or radians into the requested unit with that unit code
     * appended, and a field whose conversion fails becomes a single space.
     */
    public static String getLocationFromMatrix(Matrix4d location, String locationUnit,
            String rotationUnit) {
        Vector3d angles = Matrix4dHelper.getRotationFromMatrix4d(location);
        Vector3d translation = Matrix4dHelper.getTranslationFromMatrix4d(location);
        StringBuffer buffer = new StringBuffer(150);
        buffer.append(convertDoubleToString(translation.x,"m", locationUnit,true)).append(SPACE);//$NON-NLS-1$
        buffer.append(convertDoubleToString(translation.y,"m", locationUnit,true)).append(SPACE);//$NON-NLS-1$
        buffer.append(convertDoubleToString(translation.z,"m", locationUnit,true)).append(SPACE);//$NON-NLS-1$
        buffer.append(convertDoubleToString(angles.x,"r", rotationUnit,true)).append(SPACE);//$NON-NLS-1$
        buffer.append(convertDoubleToString(angles.y,"r", rotationUnit,true)).append(SPACE);//$NON-NLS-1$
        buffer.append(convertDoubleToString(angles.z,"r", rotationUnit,true));//$NON-NLS-1$
        return buffer.toString();
    }
    
    /**
     * Expects six whitespace-separated numbers in the given units. Any failure, such as a null
     * string, fewer than six tokens or a token Double.parseDouble rejects, returns the identity
     * matrix instead of throwing.
     */
    public static Matrix4d getMatrix4dFromLocation(String location, String locationUnit, String rotationUnit) {
        Matrix4d location4d = null;
        try {
            StringTokenizer tokens = new StringTokenizer(location);
            double x = Double.parseDouble(tokens.nextToken());
            double y = Double.parseDouble(tokens.nextToken());
            double z = Double.parseDouble(tokens.nextToken());
            double angleX = Double.parseDouble(tokens.nextToken());
            double angleY = Double.parseDouble(tokens.nextToken());
            double angleZ = Double.parseDouble(tokens.nextToken());
            location4d = Matrix4dHelper.getMatrix4dFromLocation(x, y, z, angleX, angleY, angleZ, 1d, locationUnit, rotationUnit);
        } catch (Exception e) {
            location4d = new Matrix4d();
            location4d.setIdentity();
        }
        return location4d;
    }
    
    /**
     * Converts the specified location, defined by its translation and rotation
     * information, to a Matrix4d instance.
     * 
     * @return a new instance of Matrix4d based upon the specified location.
     */
    public static Matrix4d getMatrix4dFromLocation(double x, double y, double z, double angleX, double angleY, double angleZ, double scale, String locationUnit, String rotationUnit) {

        // Each input is converted into meters or radians first, and a failed conversion turns that
        // component into 0.
        x = convertDoubleToDouble(x, locationUnit, "m");//$NON-NLS-1$
        y = convertDoubleToDouble(y, locationUnit, "m");//$NON-NLS-1$
        z = convertDoubleToDouble(z, locationUnit, "m");//$NON-NLS-1$
        angleX = convertDoubleToDouble(angleX, rotationUnit, "r");//$NON-NLS-1$
        angleY = convertDoubleToDouble(angleY, rotationUnit, "r");//$NON-NLS-1$
        angleZ = convertDoubleToDouble(angleZ, rotationUnit, "r");//$NON-NLS-1$
        Matrix4d location = new Matrix4d();
        Matrix4d temp = new Matrix4d();

        // rotZ followed by multiplying in rotY and then rotX gives Rz·Ry·Rx, so a point is rotated
        // about X first and Z last. calculateAngle assumes exactly this order, so changing it
        // breaks the round trip through getRotationFromMatrix4d.
        location.rotZ(angleZ);
        temp.rotY(angleY);
        location.mul(temp);
        temp.rotX(angleX);
        location.mul(temp);
        
        Vector3d translate = new Vector3d(x, y, z);
        location.setTranslation(translate);
        
        // setScale comes last because it rescales the rotation part already built, while the
        // translation set just above stays as it is.
        location.setScale(scale);
        
        return location;
    }
    
    public static Vector3d getRotationFromMatrix4d(Matrix4d location) {
        Vector3d rotations = null;
        // When the determinant is zero or below, the 3x3 part is negated before normalizing.
        // Negating a 3x3 matrix flips the sign of its determinant, so a mirrored matrix still
        // hands calculateAngle a proper rotation.
        if (location.determinant() > 0) {
            javax.vecmath.Matrix3d matrix3 = new javax.vecmath.Matrix3d();
            location.getRotationScale(matrix3);
            matrix3.normalize();
            rotations = calculateAngle(matrix3);
            
        } else {
            javax.vecmath.Matrix3d matrix3 = new javax.vecmath.Matrix3d();
            location.getRotationScale(matrix3);
            matrix3.mul(-1);
            matrix3.normalize();
            rotations = calculateAngle(matrix3);
            
        }
        return rotations;
    }
    
    /**
     * For Rz·Ry·Rx, m20 is -sin(y), m21 and m22 are cos(y)·sin(x) and cos(y)·cos(x), and m10 and
     * m00 are cos(y)·sin(z) and cos(y)·cos(z). The identity matrix therefore yields (0, 0, 0).
     */
    protected static Vector3d calculateAngle(javax.vecmath.Matrix3d matrix3) {
        double x=0, y=0, z=0;
        // When |m20| reaches 1, cos(y) is 0 and x and z can't be told apart. x is then fixed at 0,
        // and z is recovered from m01 = -sin(z) and m11 = cos(z). For example, m20 = 1 gives y =
        // -π/2.
        if (matrix3.m20 >= 1.0) {
            x = 0;
            y = -Math.PI / 2;
            z = -Math.atan2(matrix3.m01, matrix3.m11);
        } else if (matrix3.m20 <= -1.0) {
            x = 0;
            y = Math.PI / 2;
            z = -Math.atan2(matrix3.m01, matrix3.m11);
        } else {
            x = Math.atan2(matrix3.m21, matrix3.m22);
            y = -Math.asin(matrix3.m20);
            z = Math.atan2(matrix3.m10, matrix3.m00);
        }
        return new Vector3d(x, y, z);
    }
    
    public static Vector3d getTranslationFromMatrix4d(Matrix4d location) {
        Vector3d trans = new Vector3d();
        location.get(trans);
        return trans;
    }
    
    /**
     * The sign follows the determinant, so a mirrored matrix reports a negative scale, which pairs
     * with the negation in getRotationFromMatrix4d.
     */
    public static double getScaleFromMatrix4d(Matrix4d Location4d) {
        double scale = 0;
        if (Location4d.determinant() > 0) {
            scale = Location4d.getScale();            
        } else {
             scale = - Location4d.getScale();            
        }
        return scale;
    }

    
    /**
     * Formats the value in toUnit through DataTypesUtility and parses that text back with the
     * context locale's NumberFormat, so the result carries only the precision of that text. Any
     * failure returns 0, which can't be told apart from a real zero.
     */
    public static double convertDoubleToDouble(double value,String fromUnit,String toUnit) {
        try {
			
			FloatingPointWithUnits fpsu = getFloatingPointWithUnits(value,fromUnit,false);
            String doubleString = DataTypesUtility.getValue(fpsu,toUnit,fpsu.getPrecision(),null);
			
			NumberFormat numberFormat = NumberFormat.getInstance(WTContext.getContext().getLocale());
			return numberFormat.parse(doubleString).doubleValue();
		} catch (Exception e) {
		     logger.trace("Exception was caught and ignored when converting value to double", e);
		}
		return 0d;
    }
    
    /**
     * Formats value in toUnit with 7 significant figures, or 2 for magnitudes under 1e-7, strips
     * trailing zeros and appends toUnit when includeUnit is set. A failure returns a single space.
     */
    public static String convertDoubleToString(double value,String fromUnit,String toUnit, boolean includeUnit) {
        try {
			Locale locale = WTContext.getContext().getLocale();

			DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);

			String exponentIndicator = symbols.getExponentSeparator();
			char decimalSeparator = symbols.getDecimalSeparator();

			FloatingPointWithUnits fpsu = getFloatingPointWithUnits(value,fromUnit,true);
			StringBuffer convertedValue = new StringBuffer();
			convertedValue.append(DataTypesUtility.getValue(fpsu,toUnit,fpsu.getPrecision(),null));
			// Zero skips the trimming and keeps whatever text the formatter produced.
			if (value != 0) {
				//Remove unecessary zeros
				int offset = convertedValue.lastIndexOf(exponentIndicator);
				// The exponent is cut off and re-appended after trimming, so only mantissa zeros
				// are removed: "1.200000E3" becomes "1.2E3".
				String exponent = (offset == -1) ? "" : convertedValue.substring(offset);//$NON-NLS-1$
				
				if (offset != -1)
					convertedValue = new StringBuffer(convertedValue.substring(0, offset));
				
				// Zeros are deleted from the end until a non-zero character, or a zero right after
				// the decimal separator, is reached. "2.5000" gives "2.5", and "3.000" keeps one
				// zero as "3.0".
				for (int length=convertedValue.length()-1; length > 0; length--) {
								
					if (!(convertedValue.charAt(length) == '0') || 
						 (convertedValue.charAt(length-1) == decimalSeparator)) {
						break;
					}
							
					convertedValue.deleteCharAt(length);
				}
				convertedValue.append(exponent);
			}
			
			if(includeUnit){
	            convertedValue.append(toUnit);
			}
			return convertedValue.toString();			
		} catch (Exception e) {
		     logger.trace("Exception was caught and ignored when converting value from double to string", e);
		}
		return SPACE;
    }
    
	// Convenience method for building FloatingPointWithUnits objects with some Unit code handling.
	private static FloatingPointWithUnits getFloatingPointWithUnits(double value, String unitCode,
			boolean autoSetSigDigits) throws WTPropertyVetoException, UnitFormatException {
		
        Unit unit = new Unit(value, unitCode);
        
        // Significant figures are set only on request, and convertDoubleToDouble passes false,
        // which leaves the Unit as constructed.
        if(autoSetSigDigits) {
            if (Math.abs(value)<0.0000001){
                unit.setSigFigs(2);                
            }else{
                unit.setSigFigs(7);
            }               
        }
        return new FloatingPointWithUnits(unit);
    }

}
