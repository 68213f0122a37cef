/*
 * Describes where an image's bytes come from: a server file location with its access data, a
 * document, a photo size, a web document, a secure file or a local path. The static factories fill
 * only the fields that apply to each source, and create handles the server-file cases. getKey and
 * getSize then read the fields in a fixed priority order. So which fields a factory sets decides
 * the cache key and the reported size.
 */
package org.welnovel.messenger;

import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TLRPC;

public class ImageLocation {
	public byte[] iv;
	public byte[] key;
	public WebDocument webLocation;
	public TLRPC.TL_fileLocation fileLocation;
	public TLRPC.Document document;
	public TLRPC.PhotoSize photoSize;
	public TLRPC.TL_inputStickerSet stickerSet;
	public String path;
	public int dcId;
	public long size;
	public SecureFileRef secureFile;

	/**
	 * Copies the document's key, iv and size but sets no file location or path, so getKey returns
	 * null for such a location.
	 */
	public static ImageLocation fromDocument(TLRPC.Document document) {
		if(document == null) {
			return null;
		}
		ImageLocation imageLocation = new ImageLocation();
		imageLocation.document = document;
		imageLocation.key = document.key;
		imageLocation.iv = document.iv;
		imageLocation.size = document.size;
		return imageLocation;
	}

	/**
	 * An empty photo size needs no document and is checked before the null test. Otherwise both
	 * arguments are required, and the location gets the document's dc and passes the size's type
	 * for thumbSize.
	 */
	public static ImageLocation fromPhotoSizeAndDocument(TLRPC.PhotoSize photoSize2, TLRPC.Document document) {
		if(photoSize2 instanceof TLRPC.TL_photoSizeEmpty) {
			ImageLocation imageLocation = new ImageLocation();
			imageLocation.photoSize = photoSize2;
			return imageLocation;
		}
		if(photoSize2 == null) {
			return null;
		}
		ImageLocation result = null;
		if(document != null) {
			result = create(photoSize2.location,photoSize2.size,null,document,null,1,document.dc_id,null,photoSize2.type);
		}

		return result;
	}

	/**
	 * Only empty or cached photo sizes give a location, and it holds just the size.
	 */
	public static ImageLocation fromPhotoSizeAndMessage(TLRPC.PhotoSize photoSize, TLRPC.Message2 message) {
		if(!(photoSize instanceof TLRPC.TL_photoSizeEmpty) && !(photoSize instanceof TLRPC.TL_photoCachedSize)) {
			return null;
		}
		ImageLocation imageLocation = new ImageLocation();
		imageLocation.photoSize = photoSize;
		return imageLocation;
	}

	/**
	 * Chooses the factory by the parent object's runtime type; any other type, or null, gives
	 * null.
	 */
	public static ImageLocation fromPhotoSizeAndObject(TLRPC.PhotoSize photo, TlObject object) {
		if(object instanceof TLRPC.Photo) {
			return ImageLocation.fromPhotoSizeAndPhoto(photo,(TLRPC.Photo)object);
		} else if(object instanceof TLRPC.Document) {
			return ImageLocation.fromPhotoSizeAndDocument(photo,(TLRPC.Document)object);
		} else if(object instanceof TLRPC.Message2) {
			return ImageLocation.fromPhotoSizeAndMessage(photo,(TLRPC.Message2)object);
		} else {
			return null;
		}
	}

	public static ImageLocation fromPath(String path) {
		if(path == null) {
			return null;
		}
		ImageLocation imageLocation = new ImageLocation();
		imageLocation.path = path;
		return imageLocation;
	}

	/**
	 * Needs a location and at least one of a photo, peer, sticker set or document. A location that
	 * is not a TL_fileLocation is copied into a new one, and its own dc, file reference, key, iv
	 * and secret take over, replacing the dc_id argument. A TL_fileLocation is used as is, with
	 * the file reference, access hash, id and thumbSize taken from the photo, or else from the
	 * document.
	 */
	private static ImageLocation create(TLRPC.FileLocation loc, int size, TLRPC.Photo photo, TLRPC.Document document, TLRPC.InputPeer photoPeer, int photoPeerType, int dc_id, TLRPC.TL_inputStickerSet stickerSet, String photoSizeType) {
		if(loc == null) {
			return null;
		}
		if(photo == null && photoPeer == null && stickerSet == null && document == null) {
			return null;
		}
		ImageLocation imageLocation = new ImageLocation();
		imageLocation.dcId = dc_id;
		imageLocation.photo = photo;
		imageLocation.size = size;
		imageLocation.photoPeer = photoPeer;
		imageLocation.photoPeerType = photoPeerType;
		imageLocation.stickerSet = stickerSet;
		if(!(loc instanceof TLRPC.TL_fileLocation)) {
			imageLocation.fileLocation = new TLRPC.TL_fileLocation();
			imageLocation.fileLocation.local_id = loc.local_id;
			imageLocation.fileLocation.volume_id = loc.volume_id;
			imageLocation.fileLocation.secret = loc.secret;
			imageLocation.dcId = loc.dc_id;
			imageLocation.fileReference = loc.file_reference;
			imageLocation.key = loc.key;
			imageLocation.iv = loc.iv;
			imageLocation.accessHash = loc.secret;
		} else {
			imageLocation.fileLocation = (TLRPC.TL_fileLocation)loc;
			if(photo != null) {
				imageLocation.fileReference = photo.file_reference;
				imageLocation.accessHash = photo.access_hash;
				imageLocation.photoId = photo.id;
				imageLocation.thumbSize = photoSizeType;
			} else if(document != null) {
				imageLocation.fileReference = document.file_reference;
				imageLocation.accessHash = document.access_hash;
				imageLocation.documentId = document.id;
				imageLocation.thumbSize = photoSizeType;
			}
		}
		return imageLocation;
	}

	/**
	 * Prefers the photo's dc and uses the location's only when the photo's is 0: photo dc 0 with
	 * location dc 2 gives dc 2.
	 */
	public static ImageLocation fromPhotoSizeAndPhoto(TLRPC.PhotoSize loc, TLRPC.Photo photo) {
		if(loc instanceof TLRPC.TL_photoSizeEmpty) {
			ImageLocation imageLocation = new ImageLocation();
			imageLocation.photoSize = loc;
			return imageLocation;
		} else if(loc != null && photo != null) {
			return ImageLocation.create(loc.location,loc.size,photo,null,null,1,photo.dc_id != 0 ? photo.dc_id : loc.location.dc_id,null,loc.type);
		} else {
			return null;
		}
	}

	/**
	 * Checks sources in order: a secure file gives dc_id_id, an empty photo size gives null, and a
	 * file location gives volume_local (volume 123, local 45 gives "123_45"). After that come
	 * hashes of the web URL or the path. With none set, it returns null.
	 */
	public String getKey(Object parentObject, Object fullObject, boolean isProgress) {
		if(secureFile != null) {
			return secureFile.secureFile.dc_id + "_" + secureFile.secureFile.id;
		} else if(photoSize instanceof TLRPC.TL_photoSizeEmpty) {
			int length = photoSize.bytes.length;
			return null;
		} else if(fileLocation != null) {
			return fileLocation.volume_id + "_" + fileLocation.local_id;
		} else if(webLocation != null) {
			return Utilities.hashString(webLocation.url);
		}
		if(path != null) {
			return Utilities.hashString(path);
		}
		return null;
	}

	/**
	 * An attached photo size always wins. Otherwise it takes the secure file's size, then the
	 * document's, then the web document's, and finally the size field, which also covers a secure
	 * file without its inner record.
	 */
	public long getSize() {
		if(photoSize == null) {
			if(secureFile != null) {
				if(secureFile.secureFile != null) {
					return secureFile.secureFile.size;
				} else {
					return size;
				}
			} else if(document != null) {
				return document.size;
			} else if(webLocation != null) {
				return webLocation.size;
			} else {
				return size;
			}
		} else {
			return photoSize.size;
		}
	}

	public boolean hasKey() {
		return key != null;
	}

	public long documentAccessHash;
	public byte[] fileReference;
	public long accessHash;
	public long photoId;
	public long documentId;
	public int photoPeerType;
	public TLRPC.InputPeer photoPeer;
	public TLRPC.Photo photo;

	public int peerFlags;
	public int peerExtra;

	public String thumbSize;

	/**
	 * TYPE_MAX equals the number of type constants declared above it.
	 */
	public static final int TYPE_LOCATION = 0;
	public static final int TYPE_PHOTO = 1;
	public static final int TYPE_DOCUMENT = 2;
	public static final int TYPE_STICKER = 3;
	public static final int TYPE_MAX = 4;
}
