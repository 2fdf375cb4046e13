/*
 * Builds the credits list of libraries from raw XML resources. buildLibrariesList finds every raw
 * resource whose name starts with "library_", opens it and passes it to parseLibrary. parseLibrary
 * walks a <library> root with a pull parser and hands each known child element to its reader; it
 * skips unknown children whole. A resource that fails to parse is logged and left out, and the
 * finished list is sorted by name.
 */
package net.caldetra.mea.view.fragments.imprint.libraries

import android.util.Xml
import net.caldetra.mea.Main
import net.caldetra.mea.R
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.view.fragments.imprint.libraries.parent.Library
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.io.InputStream

object LibrariesController {

    fun buildLibrariesList(): List<Library> {
        val list = ArrayList<Library>()
        // Reflection over the generated R.raw class yields one field per raw resource. Each ID is
        // then resolved by name with getIdentifier under the current activity's package.
        val fields = R.raw::class.java.fields
        val context = Main.getContext()
        val res = context.resources
        val curAct = Controller.getInstance().currentActivity


        for (field in fields) {
            val fieldName = field.name
            if (fieldName.startsWith("library_")) {
                try {
                    val stream = res.openRawResource(res.getIdentifier(fieldName, "raw", curAct.packageName))
                    val library = parseLibrary(stream)
                    list.add(library)
                } catch (e: XmlPullParserException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
        // sort libraries by name
        list.sortWith(Comparator { first, second -> compareValues(first.name, second.name) })
        return list
    }

    @Throws(XmlPullParserException::class, IOException::class)
    fun parseLibrary(inputStream: InputStream): Library {
        var license: String? = null
        var link: String? = null
        var author: String? = null
        var description: String? = null
        var libName: String? = null

        try {
            val parser = Xml.newPullParser()
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(inputStream, null)
            // nextTag moves past whitespace to the first start tag, and require throws
            // XmlPullParserException unless that tag is <library>.
            parser.nextTag()

            parser.require(XmlPullParser.START_TAG, null, "library")
            // Each reader consumes its element through the end tag, so the first END_TAG met here
            // is </library>, which ends the loop.
            while (parser.next() !== XmlPullParser.END_TAG) {
                // Whitespace text between child elements is passed over.
                if (parser.eventType !== XmlPullParser.START_TAG) {
                    continue
                }
                val name = parser.name
                if (name == "description") {
                    description = readDescription(parser)
                } else if (name == "author") {
                    author = readAuthor(parser)
                } else if (name == "link") {
                    link = readLink(parser)
                } else if (name == "name") {
                    libName = readName(parser)
                } else if (name == "license") {
                    license = readLicense(parser)
                } else {
                    skip(parser)
                }
            }
            // A missing element leaves its field null, and a repeated one keeps its last value.
            return Library(libName, author, description, license, link)
        } finally {
            // The stream is closed even when parsing throws.
            inputStream.close()
        }
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun readName(parser: XmlPullParser): String {
        // Every reader needs the parser on its start tag and leaves it on the matching end tag, so
        // the loop's next() moves to the following sibling.
        parser.require(XmlPullParser.START_TAG, null, "name")
        val name = readText(parser)
        parser.require(XmlPullParser.END_TAG, null, "name")
        return name
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun readAuthor(parser: XmlPullParser): String {
        parser.require(XmlPullParser.START_TAG, null, "author")
        val author = readText(parser)
        parser.require(XmlPullParser.END_TAG, null, "author")
        return author
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun readDescription(parser: XmlPullParser): String {
        parser.require(XmlPullParser.START_TAG, null, "description")
        val description = readText(parser)
        parser.require(XmlPullParser.END_TAG, null, "description")
        return description
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun readLicense(parser: XmlPullParser): String {
        parser.require(XmlPullParser.START_TAG, null, "license")
        val license = readText(parser)
        parser.require(XmlPullParser.END_TAG, null, "license")
        return license
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun readLink(parser: XmlPullParser): String {
        parser.require(XmlPullParser.START_TAG, null, "link")
        val link = readText(parser)
        parser.require(XmlPullParser.END_TAG, null, "link")
        return link
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readText(parser: XmlPullParser): String {
        var result = ""
        // For an empty element, next() returns END_TAG at once and the result stays "". Otherwise
        // nextTag() moves from the text to the end tag, and it throws if more content comes first.
        if (parser.next() === XmlPullParser.TEXT) {
            result = parser.text
            parser.nextTag()
        }
        return result
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun skip(parser: XmlPullParser) {
        // skip must begin on the start tag of the element it is skipping.
        if (parser.eventType !== XmlPullParser.START_TAG) {
            throw IllegalStateException()
        }
        // depth counts open elements. For example, <x><y/></x> goes 1, then 2 at <y>, 1 at </y>
        // and 0 at </x>, so skip stops on x's end tag.
        var depth = 1
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.START_TAG -> depth++
            }
        }
    }
}
