// Stand-in for the host editor's API: the text attribute keys of a language's editor scheme.
package noria.model

import noria.model.components.editor.TextAttributesKey

class EditorSchemeGenerator(val name: String) {
  val keyword = key("keyword")
  val text = key("text")
  val string = key("string")
  val link = key("link")
  val constant = key("constant")
  val unused = key("unused")
  val commentDoc = key("comment.doc")
  val markupCodeBlock = key("markup.code.block")
  val markupBold = key("markup.bold")
  val markupItalic = key("markup.italic")

  private fun key(name: String) = TextAttributesKey("${this.name}.$name")
}
