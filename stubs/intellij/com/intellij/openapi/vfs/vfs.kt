// Platform API stand-in.
package com.intellij.openapi.vfs

import com.intellij.openapi.fileTypes.*
import java.nio.file.*
import java.util.concurrent.*

class VirtualFile internal constructor(private val file: Path) {
  val name: String get() = file.fileName?.toString() ?: file.toString()
  val path: String @JvmName("path") get() = file.toString()
  val url: String get() = "file://$path"
  val parent: VirtualFile? get() = file.parent?.let { LocalFileSystem.getInstance().findFileByNioFile(it) }
  val isDirectory: Boolean get() = Files.isDirectory(file)
  // Checks the disk on each call, unlike the platform, where a file stays valid until the file
  // system is refreshed.
  val isValid: Boolean get() = Files.exists(file)
  val extension: String? get() = name.substringAfterLast('.', "").ifEmpty { null }
  // Null for unknown names, unlike the platform, which returns the unknown file type.
  val fileType: FileType? get() = FileTypeManager.getInstance().getFileTypeByFileName(name)
  val children: Array<VirtualFile>
    get() = if (isDirectory) Files.list(file).use { s -> s.sorted().map { LocalFileSystem.getInstance().findFileByNioFile(it)!! }.toList() }.toTypedArray() else emptyArray()

  fun getPath(): String = path

  fun toNioPath(): Path = file

  fun findChild(name: String) = findFileByRelativePath(name)

  fun findFileByRelativePath(relativePath: String): VirtualFile? = LocalFileSystem.getInstance().findFileByNioFile(file.resolve(relativePath))

  fun contentsToByteArray(): ByteArray = Files.readAllBytes(file)

  override fun toString() = url
}

object LocalFileSystem {
  fun getInstance() = this

  private val files = ConcurrentHashMap<Path, VirtualFile>()

  fun findFileByNioFile(path: Path): VirtualFile? {
    val normal = path.toAbsolutePath().normalize()
    return if (Files.exists(normal)) files.computeIfAbsent(normal, ::VirtualFile) else null
  }

  fun findFileByPath(path: String) = findFileByNioFile(Paths.get(path))
}

object VfsUtilCore {
  fun pathEqualsTo(file: VirtualFile, path: String) = file.toNioPath() == Paths.get(path).toAbsolutePath().normalize()
}

object VfsUtil {
  fun getCommonAncestor(files: Collection<VirtualFile>): VirtualFile? = files.map { it.toNioPath() }.reduceOrNull { a, b ->
    generateSequence(a) { it.parent }.first { b.startsWith(it) }
  }?.let { LocalFileSystem.getInstance().findFileByNioFile(it) }

  fun isAncestorOrSelf(ancestorPath: String, file: VirtualFile) = file.toNioPath().startsWith(Paths.get(ancestorPath).toAbsolutePath().normalize())
}
